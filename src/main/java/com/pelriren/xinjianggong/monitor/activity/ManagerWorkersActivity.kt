/*
 * Shows a team's members in a paged list (avatar, name, join date, status icon, plus links to
 * call, view working info or view the worker card) and lets a manager tick members and remove them
 * from the team. A second, collapsible paged list is loaded from the same endpoint with a
 * different search type and shows name, avatar and a card link. Each list has its own request bean
 * whose pageNum advances after every successful page, an append-only backing list, and a
 * canLoadMore flag that is cleared once a page comes back shorter than pageSize. refreshAll and
 * refreshDelete reset those three pieces before fetching page one, and a successful removal runs
 * both. When the "onlySee" extra is true, the selection checkboxes and the removal area are
 * hidden.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.DeleteWorkerBean
import com.pelriren.xinjianggong.monitor.beans.WorkersInTeamBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerInfoResultBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_manager_workers.*

class ManagerWorkersActivity : BaseActivity() {
    // Read-only mode taken from the launching intent; it must be set before initView and before
    // any row is bound, since both read it.
    private var onlySee: Boolean = false
    // Team whose members are listed; defaults to 0 when the extra is absent, and is copied into
    // all three request beans and every detail intent.
    private var teamID: Long = 0L

    // Request body for the main list; pageNum and searchKey are changed in place by paging and
    // search, so the bean keeps its state across requests.
    private val allWorkersBean = WorkersInTeamBean()
    // Request body for the collapsible list; it differs from allWorkersBean only in searchType and
    // has its own page counter.
    private val deleteWorkersBean = WorkersInTeamBean()
    // Filled with the comma-joined ids in deleteSelectedWorkers just before each removal request.
    private val deleteWorkerBean = DeleteWorkerBean()//移除组员
    // Backing data of rv_all_workers; pages are appended and only refreshAll clears it.
    private val allWorkerList = ArrayList<WorkerInfoResultBean>()
    // Rows ticked for removal, held as entries of allWorkerList and matched with contains/remove,
    // so it is emptied whenever allWorkerList is rebuilt.
    private val selectWorkerList = ArrayList<WorkerInfoResultBean>()
    // Backing data of rv_delete_workers; pages are appended and only refreshDelete clears it.
    private val deleteWorkerList = ArrayList<WorkerInfoResultBean>()

    // Each flag stays true while the last page was full; once false, load-more does no request
    // until a refresh sets it again.
    private var canLoadMoreAll = true
    private var canLoadMoreDelete = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the screen scaling before the layout is inflated, so the inflated views use it.
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_manager_workers)
        onlySee = intent.getBooleanExtra("onlySee", false)
        teamID = intent.getLongExtra("teamID", 0L)

        allWorkersBean.teamID = teamID
        allWorkersBean.searchType = "o"

        deleteWorkersBean.teamID = teamID
        deleteWorkersBean.searchType = "t"

        deleteWorkerBean.teamID = teamID

        initView()
        setListeners()

        // The progress dialog appears before the first page request goes out.
        MyProgressDialog.showMessage("")
        refreshAll()
    }

    // Builds both adapters over the backing lists; rows read the list by position each time they
    // are bound or clicked.
    private fun initView() {
        if (onlySee)
            ll_delete_container.visibility = View.GONE

        rv_all_workers.addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                Color.WHITE,
                0
            )
        )
        rv_all_workers.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@ManagerWorkersActivity)
                        .inflate(R.layout.item_manager_worker, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Views are recycled, so the checkbox state is rebuilt from selectWorkerList on
                // every bind instead of being kept in the view.
                holder.itemView.findViewById<CheckBox>(R.id.cb_delete).isChecked =
                    selectWorkerList.contains(allWorkerList[position])
                Glide
                    .with(this@ManagerWorkersActivity)
                    .load(allWorkerList[position].workerAvatar)
                    .error(R.mipmap.icon_worker_head_logo)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_head_portrait))
                holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                    allWorkerList[position].workerName
                // Formats createDate as yyyy.MM.dd and adds a fixed suffix.
                holder.itemView.findViewById<TextView>(R.id.tv_into_date).text =
                    "${
                    DateUtil.convertDate(
                        allWorkerList[position].createDate,
                        "yyyy.MM.dd"
                    )
                    }入组"
                // Both branches are needed because a recycled holder keeps whatever visibility it
                // had before.
                if (onlySee)
                    holder.itemView.findViewById<CheckBox>(R.id.cb_delete).visibility = View.GONE
                else
                    holder.itemView.findViewById<CheckBox>(R.id.cb_delete).visibility = View.VISIBLE

                holder.itemView.findViewById<CheckBox>(R.id.cb_delete)
                    .setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View) {
                            // Removing first and then adding only if checked keeps a worker in the
                            // selection at most once: a checked box gives one entry, an unchecked
                            // box gives none.
                            selectWorkerList.remove(allWorkerList[position])
                            if (holder.itemView.findViewById<CheckBox>(R.id.cb_delete).isChecked)
                                selectWorkerList.add(allWorkerList[position])

                            // Updates the count and the remove button's colours after every tick.
                            changeDeleteUI()
                        }
                    })

                // Picks the status icon from the four workerFlag codes.
                when (allWorkerList[position].workerFlag) {
                    "w" ->
                        holder.itemView.findViewById<ImageView>(R.id.iv_work_status)
                            .setImageResource(R.mipmap.icon_working)
                    "b" ->
                        holder.itemView.findViewById<ImageView>(R.id.iv_work_status)
                            .setImageResource(R.mipmap.icon_already_complete)
                    "s" ->
                        holder.itemView.findViewById<ImageView>(R.id.iv_work_status)
                            .setImageResource(R.mipmap.icon_resting)
                    "t" ->
                        holder.itemView.findViewById<ImageView>(R.id.iv_work_status)
                            .setImageResource(R.mipmap.icon_leave)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_phone)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View) {
                            DialogUtil.showPhoneCall(
                                this@ManagerWorkersActivity,
                                allWorkerList[position].workerPhone
                            )
                        }
                    })

                holder.itemView.findViewById<TextView>(R.id.tv_work_detail)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View) {
                            // Opens the working-info screen for this worker and team; workerID is
                            // widened to Long for the extra.
                            val intent =
                                Intent(
                                    this@ManagerWorkersActivity,
                                    WorkerWorkingInfoBriefActivity::class.java
                                )
                            intent.putExtra("teamID", teamID)
                            intent.putExtra(
                                "workerID",
                                allWorkerList[position].workerID.toLong()
                            )
                            startActivity(intent)
                            // Suppresses the transition animation for this screen switch.
                            overridePendingTransition(0, 0)
                        }
                    })
                // Opens the worker card with the same teamID and workerID extras.
                holder.itemView.findViewById<TextView>(R.id.tv_see_worker_card)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View) {
                            val intent =
                                Intent(
                                    this@ManagerWorkersActivity,
                                    WorkerCardInfoActivity::class.java
                                )
                            intent.putExtra("teamID", teamID)
                            intent.putExtra(
                                "workerID",
                                allWorkerList[position].workerID.toLong()
                            )
                            startActivity(intent)
                        }
                    })

            }

            override fun getItemCount() = allWorkerList.size
        }

        // The second list uses a thinner divider than the main list.
        rv_delete_workers.addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                Color.WHITE,
                0
            )
        )
        rv_delete_workers.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@ManagerWorkersActivity)
                        .inflate(R.layout.item_worker_delete, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide
                    .with(this@ManagerWorkersActivity)
                    .load(deleteWorkerList[position].workerAvatar)
                    .error(R.mipmap.icon_worker_head_logo)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_head_portrait))

                holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                    deleteWorkerList[position].workerName
                // Opens the worker card for a row of the second list.
                holder.itemView.findViewById<TextView>(R.id.tv_delete_card_detail)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View) {
                            val intent =
                                Intent(
                                    this@ManagerWorkersActivity,
                                    WorkerCardInfoActivity::class.java
                                )
                            intent.putExtra("teamID", teamID)
                            intent.putExtra(
                                "workerID",
                                deleteWorkerList[position].workerID.toLong()
                            )
                            startActivity(intent)
                        }
                    })
            }

            override fun getItemCount() = deleteWorkerList.size
        }
    }

    // Wires search, pull-to-refresh, load-more, collapsing, select-all and remove for both lists.
    private fun setListeners() {
        tv_search.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                selectWorkerList.clear()
                // The button's label doubles as the search state. The search path hides the second
                // list and its header and sends the typed key, while the cancel path shows the
                // header again, collapses the list and clears the key. Both paths clear the
                // selection and reload page one.
                if ("搜索" == tv_search.text) {
                    ll_all_delete.visibility = View.GONE
                    srl_delete_workers.visibility = View.GONE
                    tv_search.text = "取消"
                    allWorkersBean.searchKey = et_worker_name.text.toString()
                    refreshAll()
                } else if ("取消" == tv_search.text) {
                    ll_all_delete.visibility = View.VISIBLE
                    iv_all_delete.setImageResource(R.mipmap.icon_arrow_down_gray)
                    srl_delete_workers.visibility = View.GONE
                    tv_search.text = "搜索"
                    et_worker_name.setText("")
                    allWorkersBean.searchKey = null
                    refreshAll()
                }
            }
        })
        // Pull-down on the main list restarts it at page one.
        srl_all_workers.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshAll()
            }
        })
        // Load-more requests the next page with the bean's current pageNum.
        srl_all_workers.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getAllWorkers(allWorkersBean)
            }
        })

        srl_delete_workers.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshDelete()
            }
        })
        srl_delete_workers.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getDeleteWorkers(deleteWorkersBean)
            }
        })
        // Toggles the second list and its arrow. It fetches only when the list is empty, so
        // reopening it keeps the rows already loaded.
        ll_all_delete.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                if (srl_delete_workers.visibility == View.VISIBLE) {
                    srl_delete_workers.visibility = View.GONE
                    iv_all_delete.setImageResource(R.mipmap.icon_arrow_down_gray)
                } else {
                    srl_delete_workers.visibility = View.VISIBLE
                    iv_all_delete.setImageResource(R.mipmap.icon_arrow_up_gray)
                    if (deleteWorkerList.size == 0)
                        refreshDelete()
                }
            }
        })
        // Selects only the rows loaded so far, not every page on the server.
        tv_select_all.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                selectWorkerList.clear()
                selectWorkerList.addAll(allWorkerList)
                changeDeleteUI()

                // Rebinds all rows so every checkbox shows the new selection.
                rv_all_workers.adapter?.notifyDataSetChanged()
            }
        })
        tv_delete.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                // With no selection the button does nothing; otherwise a confirmation dialog
                // showing the count runs the removal.
                if (selectWorkerList.size > 0) {
                    DialogUtil.showDialog("确认提示", "是否将已选择${selectWorkerList.size}位工人移出班组？", "取消", "确认",
                        true, object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View) {
                                deleteSelectedWorkers()
                                DialogUtil.dismiss()
                            }

                        })
                }
            }
        })
    }

    // Posts one page request for the main list. When the last page was short, it skips the request
    // and only stops the refresh and load-more indicators.
    private fun getAllWorkers(workersInTeamBean: WorkersInTeamBean) {
        if (canLoadMoreAll) {
            HttpUtil.post("https://api-host.example:8082/api/worker/front/workerteam/member/list", workersInTeamBean.jsonString,
                object : HttpCallBack<PagingResultBean<WorkerInfoResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<WorkerInfoResultBean>?) {
                        super.onStatusOk(t)
                        // The page counter advances after every successful response, and more
                        // pages are allowed only when the page came back full. Example with
                        // pageSize 10: a page of 10 rows lets page 2 load, while a page of 7 rows
                        // stops further loads.
                        canLoadMoreAll = false
                        allWorkersBean.pageNum++
                        if (t?.rows?.size!! >= allWorkersBean.pageSize)
                            canLoadMoreAll = true
                        t?.rows?.let {
                            allWorkerList.addAll(it)
                            rv_all_workers.adapter?.notifyDataSetChanged()
                        }
                    }

                    // Runs after the response, whatever its outcome, so the indicators on both
                    // layouts stop even when no rows arrive.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMoreAll()
                        stopRefreshAll()
                    }
                })
        } else {
            stopLoadMoreAll()
            stopRefreshAll()
        }
    }

    // Same paging logic as getAllWorkers, but it uses deleteWorkersBean, canLoadMoreDelete and
    // deleteWorkerList.
    private fun getDeleteWorkers(workersInTeamBean: WorkersInTeamBean) {
        if (canLoadMoreDelete) {
            HttpUtil.post("https://api-host.example:8082/api/worker/front/workerteam/member/list", workersInTeamBean.jsonString,
                object : HttpCallBack<PagingResultBean<WorkerInfoResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<WorkerInfoResultBean>?) {
                        super.onStatusOk(t)
                        // A full page re-enables loading the next page of the second list.
                        canLoadMoreDelete = false
                        deleteWorkersBean.pageNum++
                        if (t?.rows?.size!! >= deleteWorkersBean.pageSize)
                            canLoadMoreDelete = true
                        t?.rows?.let {
                            deleteWorkerList.addAll(it)
                            rv_delete_workers.adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMoreAll()
                        stopRefreshAll()
                    }
                })
        } else {
            stopLoadMoreAll()
            stopRefreshAll()
        }
    }

    // Stops load-more on both layouts at once, whichever list made the request.
    private fun stopLoadMoreAll() {
        srl_all_workers.finishLoadMore()
        srl_delete_workers.finishLoadMore()
    }

    // Stops the refresh indicator on both layouts at once.
    private fun stopRefreshAll() {
        srl_all_workers.finishRefresh()
        srl_delete_workers.finishRefresh()
    }

    // Resets the flag and page before fetching so the request asks for page one. It clears the
    // selection because it refers to rows about to be dropped, and it notifies the adapter before
    // the fetch so the list appears empty until the rows arrive.
    private fun refreshAll() {
        canLoadMoreAll = true
        allWorkersBean.pageNum = 1
        selectWorkerList.clear()
        changeDeleteUI()
        allWorkerList.clear()
        rv_all_workers.adapter?.notifyDataSetChanged()
        getAllWorkers(allWorkersBean)
    }

    // Resets paging for the second list and empties it before asking for page one; the selection
    // is left alone because it refers only to the main list.
    private fun refreshDelete() {
        canLoadMoreDelete = true
        deleteWorkersBean.pageNum = 1
        deleteWorkerList.clear()
        rv_delete_workers.adapter?.notifyDataSetChanged()

        getDeleteWorkers(deleteWorkersBean)
    }

    // Grey text and border mean nothing is selected and red means there is something to remove;
    // the counter always shows the selection size.
    fun changeDeleteUI() {
        if (selectWorkerList.size == 0) {
            tv_delete.setTextColor(resources.getColor(R.color.bgGray))
            tv_delete.setBackgroundResource(R.drawable.stroke_gray_bg_0)
        } else {
            tv_delete.setTextColor(resources.getColor(R.color.fontRed))
            tv_delete.setBackgroundResource(R.drawable.stroke_red2_bg_0)
        }
        tv_selected_num.text = selectWorkerList.size.toString()
    }

    // Joins the id field of each selected worker, not workerID, with commas. For ids 3 and 8 the
    // buffer becomes "3,8," and the trailing comma is removed to give "3,8".
    fun deleteSelectedWorkers() {
        val sb = StringBuffer()
        for (worker in selectWorkerList) {
            sb.append(worker.id)
            sb.append(",")
        }
        // The trim is guarded so an empty selection yields an empty string instead of failing on
        // index -1.
        if (sb.isNotEmpty())
            sb.deleteCharAt(sb.length - 1)
        deleteWorkerBean.ids = sb.toString()

        HttpUtil.post(
            "https://api-host.example:8082/api/worker/front/workerteam/member/delete",
            deleteWorkerBean.jsonString,
            object : HttpCallBack<Any>() {
                // On success the selection is cleared and both lists reload from page one, so
                // removed members drop out of the main list.
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    selectWorkerList.clear()
                    changeDeleteUI()
                    refreshAll()
                    refreshDelete()
                }

                // On failure the server message is shown as a toast and the selection and lists
                // stay as they were.
                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    ToastUtil.showShort(resultBaseBean?.message)
                }
            })
    }
}

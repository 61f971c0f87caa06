/*
 * Shows a paged, pull-to-refresh list of projects for the leader whose ID arrives as the
 * "monitorID" intent extra. onCreate fills the shared request bean, attaches the adapter and the
 * refresh listeners, then calls refresh. refresh resets paging, empties the list and requests page
 * 1. getProjects posts the bean, appends the returned rows to data, advances pageNum and uses the
 * row count to decide whether another page may exist, which canLoadMore records. The adapter reads
 * data directly, so each change to data is followed by notifyDataSetChanged.
 */
package com.pelriren.xinjianggong.worker.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.worker.bean.CooperatedProjectBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class CooperatedProjectsActivity : BaseActivity() {
    /**
     * The same request body is posted for every page, and only its pageNum changes between calls.
     */
    private val cooperatedProjectBean = CooperatedProjectBean()
    /**
     * Backing list for the adapter. Each loaded page is appended to it, and only refresh clears
     * it.
     */
    val data = ArrayList<ProjectInfoResultBean>()

    /**
     * Set to false once a page returns fewer rows than pageSize, which stops further requests.
     * refresh sets it back to true.
     */
    private var canLoadMore = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cooperated_projects)
        ImmersionBarUtil.setWhiteBgDarkBar(this)

        // If the extra is absent the ID is 0. The proStatus value "2" is a fixed filter sent with
        // every page.
        cooperatedProjectBean.workerLeaderID = intent.getLongExtra("monitorID", 0)
        cooperatedProjectBean.proStatus = "2"

        initView()
        setListeners()

        // The first load runs after the adapter is attached, so its notifyDataSetChanged reaches
        // the list.
        refresh()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_cooperated_projects).addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                0,
                0
            )
        )
        // Anonymous adapter with no view holder caching, so each bind looks its views up by id.
        findViewById<RecyclerView>(R.id.rv_cooperated_projects).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(this@CooperatedProjectsActivity).inflate(R.layout.item_worker_cooperated, parent, false)
                    ){}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Glide.with(this@CooperatedProjectsActivity).load(data[position].companyAvatar)
                        .error(R.mipmap.icon_monitor_head_logo)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_monitor_avatar))
                    holder.itemView.findViewById<TextView>(R.id.tv_monitor_name).text = data[position].workerLeaderName
                    // The click listeners are replaced on every bind, so a recycled row never
                    // keeps the handler of its previous item.
                    holder.itemView.findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : CustomOnClickListener<Any>(){
                        override fun onCustomClick(view: View?) {
                            DialogUtil.showPhoneCall(this@CooperatedProjectsActivity, data[position].workerLeaderPhone)
                        }
                    })
                    holder.itemView.findViewById<TextView>(R.id.tv_program_name).text = data[position].programName
                    holder.itemView.findViewById<TextView>(R.id.tv_address).text = data[position].programAddress
                    holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = data[position].companyName
                    holder.itemView.findViewById<TextView>(R.id.tv_end_date).text = DateUtil.convertDate(data[position].programFinishDate, "yyyy.MM.dd")
                    holder.itemView.findViewById<TextView>(R.id.tv_invite_date).text = "邀请时间：" + DateUtil.convertDate(data[position].createDate, "yyyy.MM.dd HH:mm")
                    holder.itemView.findViewById<TextView>(R.id.tv_detail).setOnClickListener(object : CustomOnClickListener<Any>(){
                        override fun onCustomClick(view: View?) {
                            // The whole ProjectInfoResultBean is passed as the "projectInfo"
                            // extra, so the detail screen gets the same data shown in the row.
                            startActivity(Intent(this@CooperatedProjectsActivity, WorkerInviteDetailActivity::class.java).putExtra("projectInfo", data[position]))
                        }
                    })
                    
                    // For example, "building" shows blue "开始施工" and "finish" shows grey "施工完成".
                    // Any other value, null included, falls to the else branch and shows "等待入场".
                    when(data[position].programStatus) {
                        "cancel", "finish", "inspected", "close", "settleconfirm", "besettle" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_status).text = "施工完成"
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#999999"))
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#F9F9F9"))
                        }
                        "building", "intoed", "beinspect", "noinspect" -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_status).text = "开始施工"
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#0F73FF"))
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#E9F0FF"))
                        }
                        else -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_status).text = "等待入场"
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#0F73FF"))
                            holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#E9F0FF"))
                        }
                    }
                }

                // The count comes from data itself, so the adapter always reflects the list's
                // current size.
                override fun getItemCount(): Int {
                    return data.size
                }

            }
    }

    /**
     * Load-more asks for the next page using the current pageNum. Pull-down goes through refresh,
     * which resets paging first.
     */
    private fun setListeners() {
        findViewById<SmartRefreshLayout>(R.id.srl_cooperated_projects).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getProjects()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.srl_cooperated_projects).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
    }

    /**
     * When canLoadMore is false, no request is sent and both spinners are just ended, so the
     * layout does not stay in a loading state.
     */
    private fun getProjects() {
        if (canLoadMore) {
            // The progress dialog is shown with an empty message.
            MyProgressDialog.showMessage("")
            HttpUtil.post("https://app-api.example:8082/api/worker/front/worker/program/workerofleader/list", cooperatedProjectBean.getJsonString(), object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>(){
                override fun onStatusOk(result: PagingResultBean<ProjectInfoResultBean>) {
                    super.onStatusOk(result)

                    // With a pageSize of 10, a page of 10 rows keeps canLoadMore true and moves
                    // pageNum to 2, while a page of 7 rows sets it to false. pageNum advances even
                    // when no rows come back.
                    canLoadMore = false
                    cooperatedProjectBean.pageNum++
                    if ((result.rows?.size ?: 0) >= cooperatedProjectBean.pageSize) {
                        canLoadMore = true
                    }
                    // If rows is null, data and the list are left unchanged.
                    result.rows?.let {
                        data.addAll(it)
                        findViewById<RecyclerView>(R.id.rv_cooperated_projects).adapter?.notifyDataSetChanged()
                    }
                }

                // Both spinners are ended because either gesture may have started this request.
                // The empty view depends only on whether data holds any items.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    stopLoadMore()
                    stopRefresh()
                    if (data.size > 0) {
                        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.INVISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                    }
                }
            })
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.srl_cooperated_projects).finishLoadMore()
    }

    private fun stopRefresh() {
        findViewById<SmartRefreshLayout>(R.id.srl_cooperated_projects).finishRefresh()
    }

    /**
     * pageNum must be reset before getProjects because the bean is posted as is. Clearing data and
     * notifying first empties the list at once instead of keeping stale rows while the request
     * runs.
     */
    private fun refresh() {
        canLoadMore = true
        cooperatedProjectBean.pageNum = 1
        data.clear()
        findViewById<RecyclerView>(R.id.rv_cooperated_projects).adapter?.notifyDataSetChanged()
        getProjects()
    }


}

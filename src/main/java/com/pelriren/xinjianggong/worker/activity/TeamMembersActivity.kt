/*
 * Shows a paged, pull-to-refresh list of the worker members of one team, where each row has an
 * avatar, a name, a tap-to-call phone button and category chips. onCreate fills one shared request
 * bean with the team id and fixed filters, attaches an inline adapter over allWorkerList, wires
 * refresh and load-more, then loads the first page. refreshAll resets the paging state and empties
 * the list before fetching. Each successful response appends its rows and advances pageNum.
 * canLoadMoreAll gates further requests, and both loading indicators are finished in
 * alwaysPerform, or at once when the gate is closed.
 */
package com.pelriren.xinjianggong.worker.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkersInTeamBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerInfoResultBean
import kotlinx.android.synthetic.main.activity_team_members.*

class TeamMembersActivity : BaseActivity() {

    // One bean is reused for every page, and the callback advances its pageNum, so the next
    // load-more requests the following page.
    private val allWorkersBean = WorkersInTeamBean()
    private val allWorkerList = ArrayList<WorkerInfoResultBean>()
    // Turns false once a page comes back with fewer rows than pageSize, and only refreshAll sets
    // it back to true.
    private var canLoadMoreAll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_team_members)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // If the extra is missing, the team id defaults to 0.
        allWorkersBean.teamID = intent.getLongExtra("teamID", 0)
        allWorkersBean.searchType = "o"
        allWorkersBean.roleType = "worker"
        initView()
        setListeners()
        // Runs after initView, so the adapter already exists when refreshAll notifies it.
        refreshAll()
    }

    private fun initView() {
        rv_team_members.addItemDecoration(RecyclerViewDivider(this, LinearLayout.VERTICAL, ConvertUtil.dp2px(10), 0, 0))
        rv_team_members.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@TeamMembersActivity).inflate(R.layout.item_team_member, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide.with(this@TeamMembersActivity)
                    .load(allWorkerList[position].workerAvatar)
                    .error(R.mipmap.icon_worker_head_logo)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = allWorkerList[position].workerName
                // The listener keeps the position it was bound with, and binding the holder again
                // replaces the listener.
                holder.itemView.findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View) {
                        DialogUtil.showPhoneCall(this@TeamMembersActivity, allWorkerList[position].workerPhone)
                    }
                })
                // Recycled holders still hold the chips of their previous row, so these are
                // removed before new ones are added.
                holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories).removeAllViews()
                // A null name string adds no chips, while "A,B" adds two chips, "A" and "B".
                allWorkerList[position].workerCatalogNames?.split(",")?.forEach {
                    val categoryView = LayoutInflater.from(this@TeamMembersActivity).inflate(R.layout.item_work_category_invite, null)
                    categoryView.findViewById<TextView>(R.id.tv_work_category).text = it
                    holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories).addView(categoryView)
                }
            }

            override fun getItemCount(): Int {
                return allWorkerList.size
            }

        }
    }

    private fun setListeners() {
        srl_team_members.setOnRefreshListener {
            refreshAll()
        }
        srl_team_members.setOnLoadMoreListener {
            getAllWorkers(allWorkersBean)
        }
    }

    private fun getAllWorkers(workersInTeamBean: WorkersInTeamBean) {
        // When the gate is closed, no request is sent, but the indicators are still finished so
        // the spinner does not hang.
        if (canLoadMoreAll) {
            HttpUtil.post("https://api.example:8082/api/worker/front/workerteam/member/list",
                workersInTeamBean.jsonString,
                object : HttpCallBack<PagingResultBean<WorkerInfoResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<WorkerInfoResultBean>?) {
                        super.onStatusOk(t)
                        // Cleared first and re-enabled only for a full page; if pageSize were 10,
                        // 10 rows allow another load and 7 rows stop it.
                        canLoadMoreAll = false
                        // pageNum advances even when the page comes back empty.
                        allWorkersBean.pageNum = allWorkersBean.pageNum + 1
                        // A full page means more rows may follow
                        if ((t?.rows?.size ?: 0) >= allWorkersBean.pageSize) canLoadMoreAll = true
                        t?.rows?.let {
                            allWorkerList.addAll(it)
                            rv_team_members.adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        // Both indicators are stopped because the same request serves both refresh
                        // and load-more.
                        stopLoadMoreAll()
                        stopRefreshAll()
                    }
                })
        } else {
            stopLoadMoreAll()
            stopRefreshAll()
        }
    }

    private fun stopLoadMoreAll() {
        srl_team_members.finishLoadMore()
    }

    private fun stopRefreshAll() {
        srl_team_members.finishRefresh()
    }

    private fun refreshAll() {
        // The gate is reopened before fetching, so a refresh works even after the last page was
        // reached.
        canLoadMoreAll = true
        // Pages start at 1.
        allWorkersBean.pageNum = 1
        allWorkerList.clear()
        // Notifying right after clear removes the old rows before the new request returns.
        rv_team_members.adapter?.notifyDataSetChanged()
        getAllWorkers(allWorkersBean)
    }
}

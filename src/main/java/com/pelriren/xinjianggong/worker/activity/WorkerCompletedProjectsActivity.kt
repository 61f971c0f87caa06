/*
 * Shows the worker's projects for one chosen month as a paged list with pull-to-refresh and
 * load-more. The request bean holds the month, a fixed status filter and the page number. refresh
 * resets the page to 1, empties the list and calls getCompletedProjects, which posts the bean's
 * JSON and appends the returned rows. The canLoadMore flag gates every request and is reopened
 * only when a page comes back full, so a short page ends paging. The adapter reads the shared
 * projects list directly, so each change to it is followed by notifyDataSetChanged.
 */
package com.pelriren.xinjianggong.worker.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkerCompletedProjectsBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import kotlinx.android.synthetic.main.activity_worker_completed_projects.*
import kotlinx.android.synthetic.main.item_worker_cooperated.view.*
import java.util.Date

/**
 * 已完成项目
 */
class WorkerCompletedProjectsActivity : BaseActivity() {

    /**
     * Request parameters whose JSON form is both the request body and the key for telling a
     * current reply from a stale one, so changing the month or page makes replies to in-flight
     * requests be ignored.
     */
    private val workerCompletedProjectsBean = WorkerCompletedProjectsBean()
    /**
     * Backing list for the adapter: emptied by refresh, appended by each accepted page, and
     * checked in alwaysPerform to show or hide the empty view.
     */
    private val projects = ArrayList<ProjectInfoResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_completed_projects)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // The request month uses "yyyy-MM" while the label uses "yyyy.M", so a third month is sent
        // as "-03" but shown as ".3".
        workerCompletedProjectsBean.curDate = DateUtil.convertDate(DateUtil.getNowDate(), "yyyy-MM")
        tv_date.text = DateUtil.convertDate(DateUtil.getNowDate(), "yyyy.M")
        // Fixed status filter sent with every request; it is set before refresh so the first
        // request already carries it.
        workerCompletedProjectsBean.proStatus = 3
        initView()
        setListeners()
        refresh()
    }

    private fun initView() {
        // Adds a 10dp vertical gap between items.
        rv_complete_project.addItemDecoration(RecyclerViewDivider(this, RecyclerView.VERTICAL, ConvertUtil.dp2px(10), 0, 0))
        rv_complete_project.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Each view is looked up through synthetic properties on itemView at bind time, so
                // the holder keeps no fields.
                return object : RecyclerView.ViewHolder(LayoutInflater.from(this@WorkerCompletedProjectsActivity).inflate(R.layout.item_worker_cooperated, parent, false)) {}
            }

            override fun getItemCount(): Int {
                return projects.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Falls back to the default head icon if the avatar fails to load.
                Glide.with(this@WorkerCompletedProjectsActivity)
                        .load(projects[position].workerLeaderAvatar)
                        .error(R.mipmap.icon_monitor_head_logo)
                        .into(holder.itemView.iv_monitor_avatar)
                holder.itemView.tv_monitor_name.text = projects[position].workerLeaderName
                // Click listeners are set anew on every bind because holders are recycled across
                // rows.
                holder.itemView.tv_phone.setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(v: View?) {
                        DialogUtil.showPhoneCall(this@WorkerCompletedProjectsActivity, projects[position].workerLeaderPhone)
                    }
                })
                holder.itemView.tv_program_name.text = projects[position].programName
                holder.itemView.tv_address.text = projects[position].programAddress
                holder.itemView.tv_company_name.text = projects[position].companyName
                // The finish date is formatted to the day and the invite time to the minute.
                holder.itemView.tv_end_date.text = DateUtil.convertDate(projects[position].programFinishDate, "yyyy.MM.dd")
                holder.itemView.tv_invite_date.text = "邀请时间：" + DateUtil.convertDate(projects[position].createDate, "yyyy.MM.dd HH:mm")
                holder.itemView.tv_detail.setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(v: View?) {
                        val intent = Intent(this@WorkerCompletedProjectsActivity, WorkerInviteDetailActivity::class.java)
                        // Passes the whole project object along with the onlySee flag set to true.
                        intent.putExtra("projectInfo", projects[position])
                        intent.putExtra("onlySee", true)
                        startActivity(intent)
                    }
                })
                // Four in-progress codes give the blue "construction started" label. Six ended
                // codes, cancel among them, give the grey "finished" label. Any other value, null
                // included, gives the blue "waiting to enter site" label.
                when (projects[position].programStatus) {
                    "building", "intoed", "beinspect", "noinspect" -> {
                        holder.itemView.tv_status.text = "开始施工"
                        holder.itemView.tv_status.setTextColor(Color.parseColor("#0F73FF"))
                        holder.itemView.tv_status.setBackgroundColor(Color.parseColor("#E9F0FF"))
                    }
                    "cancel", "finish", "inspected", "close", "settleconfirm", "besettle" -> {
                        holder.itemView.tv_status.text = "施工完成"
                        holder.itemView.tv_status.setTextColor(Color.parseColor("#999999"))
                        holder.itemView.tv_status.setBackgroundColor(Color.parseColor("#F9F9F9"))
                    }
                    else -> {
                        holder.itemView.tv_status.text = "等待入场"
                        holder.itemView.tv_status.setTextColor(Color.parseColor("#0F73FF"))
                        holder.itemView.tv_status.setBackgroundColor(Color.parseColor("#E9F0FF"))
                    }
                }
            }
        }
    }

    private fun setListeners() {
        ll_date.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                // The picker is limited to year and month because only the first two setType flags
                // are true.
                TimePickerBuilder(this@WorkerCompletedProjectsActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        tv_date.text = DateUtil.getDateString(date, "yyyy.M")
                        workerCompletedProjectsBean.curDate = DateUtil.getDateString(date, "yyyy-MM")
                        refresh()
                    }
                }).setType(booleanArrayOf(true, true, false, false, false, false)).build().show()
            }
        })
        // 加载
        srl_complete_project.setOnLoadMoreListener {
            // Fetches the next page using the pageNum that the last accepted reply already
            // advanced.
            getCompletedProjects()
        }
        // 刷新
        srl_complete_project.setOnRefreshListener {
            refresh()
        }
    }

    private var canLoadMore = true //是否允许加载
    /**
     * The list is emptied and the adapter notified before the request, so the view never binds
     * positions past the emptied list while page 1 loads.
     */
    fun refresh() {
        canLoadMore = true
        workerCompletedProjectsBean.pageNum = 1
        projects.clear()
        rv_complete_project.adapter?.notifyDataSetChanged()
        getCompletedProjects()
    }

    private fun getCompletedProjects() {
        if (canLoadMore) {
            // Cleared before the request so that a second load-more or pull while this one runs
            // returns at once instead of fetching the same page twice; a failed request reopens it.
            // A reply to a request that no longer matches the current one (the month changed or
            // the list was refreshed meanwhile) is ignored.
            canLoadMore = false
            val request = workerCompletedProjectsBean.jsonString
            HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/worker/list", request, object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<ProjectInfoResultBean>) {
                    super.onStatusOk(t)
                    if (request != workerCompletedProjectsBean.jsonString) return
                    // The page advances only on an accepted success, so a failed page is retried
                    // with the same number.
                    workerCompletedProjectsBean.pageNum++
                    val resultData = t.rows
                    // Null rows leave canLoadMore false, so later load-more calls only stop the
                    // indicator.
                    if (resultData != null) {
                        // A full page means more may exist. With a page size of 10, 10 rows reopen
                        // paging, while 7 rows leave it closed.
                        if (resultData.size >= workerCompletedProjectsBean.pageSize) {
                            canLoadMore = true
                        }
                        projects.addAll(resultData)
                        rv_complete_project.adapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailure() {
                    super.onFailure()
                    // A stale failure must not reopen paging that belongs to the newer request.
                    if (request == workerCompletedProjectsBean.jsonString) canLoadMore = true
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    super.onStatusFailure(resultBaseBean)
                    if (request == workerCompletedProjectsBean.jsonString) canLoadMore = true
                }

                // Runs after any outcome, stale replies included. It stops both indicators and
                // sets the empty view from the current list size.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    stopLoadMore()
                    stopRefresh()
                    if (projects.size == 0) {
                        ll_no_data.visibility = View.VISIBLE
                    } else {
                        ll_no_data.visibility = View.GONE
                    }
                }
            })
        } else {
            // While paging is closed, both indicators are still finished so a pull or load-more
            // spinner does not stay on screen.
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopRefresh() {
        srl_complete_project.finishRefresh()
    }

    private fun stopLoadMore() {
        srl_complete_project.finishLoadMore()
    }
}

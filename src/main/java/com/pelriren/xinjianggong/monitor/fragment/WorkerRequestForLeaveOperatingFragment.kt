/*
 * Shows one team's leave requests as a paged list and lets the user agree to or refuse each one.
 * onCreateView puts the team ID and the status "w" into the request bean, then refresh() clears
 * the list and calls getLeaveList(), which posts the bean and adds each returned page to the list.
 * Pull-to-refresh and load-more on the SmartRefreshLayout call those same two methods again. The
 * adapter reads leaveList directly, and it shares that list, the request bean and canLoadMore with
 * the network callbacks. Agreeing or refusing posts a status update, removes the row and asks the
 * hosting activity to go to its records.
 */
package com.pelriren.xinjianggong.monitor.fragment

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
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.WorkerCardInfoActivity
import com.pelriren.xinjianggong.monitor.activity.WorkerRequestForLeaveActivity
import com.pelriren.xinjianggong.monitor.activity.WorkerWorkingInfoBriefActivity
import com.pelriren.xinjianggong.monitor.beans.LeaveListBean
import com.pelriren.xinjianggong.monitor.beans.UpdateLeaveStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.LeaveListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WorkerRequestForLeaveOperatingFragment : BaseFragment {

    private var rootView: View? = null
    /**
     * Gates getLeaveList(). refresh() sets it to true, and each page that comes back shorter than
     * the page size sets it to false.
     */
    private var canLoadMore = true
    /**
     * Request body reused for every list call. It carries the team ID, the status filter, and the
     * pageNum that each successful page moves forward.
     */
    private val leaveListBean = LeaveListBean()
    /**
     * Backing data for the adapter, which indexes it by position. Pages are appended here, and
     * rows are removed after an update.
     */
    private val leaveList = ArrayList<LeaveListResultBean>()
    private var teamID: Long = 0

    @JvmOverloads constructor(teamID: Long = 0) : super() {
        this.teamID = teamID
        arguments = Bundle().apply { putLong("teamID", teamID) }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_worker_request_for_leave_operating, container, false)
        // Reads the ID back from the arguments, because a re-created instance was built with the
        // default value 0.
        teamID = requireArguments().getLong("teamID")
        leaveListBean.teamID = teamID
        leaveListBean.status = "w"
        // The adapter and the listeners must exist before refresh(), because refresh() notifies
        // the adapter.
        initView()
        setListeners()
        MyProgressDialog.showMessage("")
        refresh()
        return rootView
    }


    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_leaving)?.addItemDecoration(
                RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(10), Color.GRAY, 0)
        )
        // The anonymous adapter has no item list of its own. It binds straight from leaveList, so
        // that list must change on the main thread next to a notify call.
        rootView?.findViewById<RecyclerView>(R.id.rv_leaving)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_leaving, parent, false)
                return object : RecyclerView.ViewHolder(itemView) {}
            }

            // Each bind re-queries the views and replaces the click listeners. The listeners
            // capture the position they were bound with.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide.with(this@WorkerRequestForLeaveOperatingFragment)
                        .load(leaveList[position].workerAvatar)
                        .error(R.mipmap.img_touxiang)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = leaveList[position].workerName
                holder.itemView.findViewById<TextView>(R.id.tv_reason).text = leaveList[position].content
                // Both dates use the pattern yyyy.MM.dd and are joined by "- ", giving text such
                // as "2.1.2024- 2.5.2024" in that pattern's order.
                holder.itemView.findViewById<TextView>(R.id.tv_leave_date).text = DateUtil.convertDate(leaveList[position].startDate, "yyyy.MM.dd") +
                        "- " + DateUtil.convertDate(leaveList[position].endDate, "yyyy.MM.dd")
                holder.itemView.findViewById<TextView>(R.id.tv_total_leave_days).text = "组内累计请假：" + leaveList[position].totalTeamLeaveNum + "次"
                holder.itemView.findViewById<TextView>(R.id.tv_total_rest_days).text = "休息合计天数：" + leaveList[position].totalTeamLeaveDays + "天"
                holder.itemView.findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        // Posts status "a" for this row's ID. The refuse button below posts "r" in
                        // the same way.
                        updateLeavingStatus(leaveList[position].id, "a", position)
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_refuse).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        updateLeavingStatus(leaveList[position].id, "r", position)
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_work_detail).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        val intent = Intent(context, WorkerWorkingInfoBriefActivity::class.java)
                        // The team and worker IDs are passed as extras. The detail and card
                        // screens both get the same pair.
                        intent.putExtra("teamID", teamID)
                        intent.putExtra("workerID", leaveList[position].workerID)
                        startActivity(intent)
                        activity?.overridePendingTransition(0, 0)
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_card_info).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        val intent = Intent(context, WorkerCardInfoActivity::class.java)
                        intent.putExtra("teamID", teamID)
                        intent.putExtra("workerID", leaveList[position].workerID)
                        startActivity(intent)
                        activity?.overridePendingTransition(0, 0)
                    }
                })
            }

            override fun getItemCount(): Int {
                return leaveList.size
            }
        }
    }

    private fun setListeners() {
        // Load-more and refresh share getLeaveList(). Refresh first resets paging, while load-more
        // just asks for the next pageNum.
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_leaving)?.setOnLoadMoreListener {
            getLeaveList()
        }
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_leaving)?.setOnRefreshListener {
            refresh()
        }
    }

    private fun getLeaveList() {
        // When no more pages are expected, no request is sent, but both indicators are still
        // closed so the spinner does not hang.
        if (canLoadMore) {
            HttpUtil.post("https://api.example:8082/api/worker/front/workerTeamLeave/workerleader/list",
                    leaveListBean.jsonString,
                    object : HttpCallBack<PagingResultBean<LeaveListResultBean>>() {
                        override fun onStatusOk(t: PagingResultBean<LeaveListResultBean>) {
                            super.onStatusOk(t)
                            // pageNum advances only on success, so a failed load-more asks for the
                            // same page again.
                            leaveListBean.pageNum += 1
                            canLoadMore = false
                            // A page is taken as full when its row count reaches pageSize. For
                            // example, with pageSize 10, ten rows keep loading enabled, while
                            // seven rows or a null list disable it.
                            if ((t.rows?.size ?: 0) >= leaveListBean.pageSize) {
                                canLoadMore = true;
                            }
                            t.rows?.let {
                                leaveList.addAll(it)
                                rootView?.findViewById<RecyclerView>(R.id.rv_leaving)?.adapter?.notifyDataSetChanged()
                            }
                        }

                        // Runs whether the call succeeds or fails, so both indicators are closed
                        // and the empty view matches the current list.
                        override fun alwaysPerform() {
                            super.alwaysPerform()
                            stopLoadMore()
                            stopRefresh()
                            showNoData()
                        }
                    }
            )
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_leaving)?.finishLoadMore()
    }

    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_leaving)?.finishRefresh()
    }

    private fun refresh() {
        // Resets the paging state before fetching. Page 1 then replaces the cleared rows instead
        // of being appended to the old ones.
        canLoadMore = true
        leaveListBean.pageNum = 1
        leaveList.clear()
        // The clear is shown at once, so stale rows disappear while the request is in flight.
        rootView?.findViewById<RecyclerView>(R.id.rv_leaving)?.adapter?.notifyDataSetChanged()
        getLeaveList()
    }

    /**
     * Sends a status change for one leave request. The position is used afterwards to remove that
     * row from leaveList.
     */
    private fun updateLeavingStatus(id: Long, status: String, position: Int) {
        MyProgressDialog.showMessage("")
        val updateLeaveStatusBean = UpdateLeaveStatusBean()
        updateLeaveStatusBean.id = id
        updateLeaveStatusBean.status = status
        // The team ID is sent along with the request ID and the new status.
        updateLeaveStatusBean.teamID = teamID
        HttpUtil.post(
                "https://api.example:8082/api/worker/front/workerTeamLeave/apply/update",
                updateLeaveStatusBean.jsonString,
                object : HttpCallBack<Any?>() {
                    override fun onlyStatusOk() {
                        super.onlyStatusOk()
                        ToastUtil.showMiddleToast("已处理完成")
                        rootView?.findViewById<RecyclerView>(R.id.rv_leaving)
                                ?.adapter
                                ?.notifyDataSetChanged()
                        // Removes the handled row locally instead of reloading the page.
                        // showNoData() then checks whether the list became empty.
                        leaveList.removeAt(position)
                        showNoData()
                        (activity as WorkerRequestForLeaveActivity?)?.gotoRecords()
                    }
                }
        )
    }


    /**
     * Shows the empty view only when leaveList has no rows. INVISIBLE hides the view but keeps its
     * layout space, unlike GONE.
     */
    private fun showNoData() {
        if (leaveList.size == 0) {
            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.INVISIBLE
        }
    }

}

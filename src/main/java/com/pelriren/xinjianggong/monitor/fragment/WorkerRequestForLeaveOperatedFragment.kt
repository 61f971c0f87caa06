/*
 * Shows a team's leave requests with status "d" as a paged list that supports pull-to-refresh and
 * load-more. onCreateView builds the adapter and listeners, fills the request bean, then calls
 * refresh, which resets the paging state and calls getLeaveList. getLeaveList posts leaveListBean
 * and appends the returned rows to leaveList, which the adapter reads directly. canLoadMore,
 * leaveListBean.pageNum and leaveList are shared between the refresh path and the load-more path.
 */
package com.pelriren.xinjianggong.monitor.fragment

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
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.LeaveListBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.LeaveListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WorkerRequestForLeaveOperatedFragment(private var teamID: Long = 0) : BaseFragment() {

    private var rootView: View? = null

    /**
     * Copies the constructor's teamID into the arguments bundle, and onCreateView reads teamID
     * back from that bundle instead of from the constructor field.
     */
    init {
        arguments = Bundle().apply { putLong("teamID", teamID) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_worker_request_for_leave_operated, container, false)
        teamID = requireArguments().getLong("teamID")
        initView()
        setListeners()
        leaveListBean.teamID = teamID
        // Restricts the request to status "d". Each row's own status still decides which tag the
        // adapter shows.
        leaveListBean.status = "d"
        MyProgressDialog.showMessage("")
        refresh()
        return rootView
    }

    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_rest)?.addItemDecoration(
            RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(10), Color.GRAY, 0)
        )
        // The adapter holds no copy of the data and reads leaveList on every call. Any change to
        // leaveList must be followed by notifyDataSetChanged, as refresh and onStatusOk do.
        rootView?.findViewById<RecyclerView>(R.id.rv_rest)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_rest, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                Glide.with(this@WorkerRequestForLeaveOperatedFragment).load(leaveList[position].workerAvatar).error(R.mipmap.img_touxiang).into(holder.itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = leaveList[position].workerName
                holder.itemView.findViewById<TextView>(R.id.tv_reason).text = leaveList[position].content
                holder.itemView.findViewById<TextView>(R.id.tv_leave_date).text = DateUtil.convertDate(leaveList[position].startDate,"yyyy.MM.dd") + "- " + DateUtil.convertDate(leaveList[position].endDate, "yyyy.MM.dd")
                // Every branch sets both tags because holders are recycled and would otherwise
                // keep the previous row's visibility. INVISIBLE hides a tag but keeps its layout
                // space.
                when(leaveList[position].status) {
                    "a" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_agreed).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_refused).visibility = View.INVISIBLE
                    }
                    "r"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_agreed).visibility = View.INVISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_refused).visibility = View.VISIBLE
                    }
                    else->{
                        holder.itemView.findViewById<TextView>(R.id.tv_agreed).visibility = View.INVISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_refused).visibility = View.INVISIBLE
                    }
                }
            }

            override fun getItemCount(): Int {
                return leaveList.size
            }

        }
    }

    /**
     * Stays true until a page comes back shorter than pageSize. While false, load-more gestures
     * only close the indicators.
     */
    private var canLoadMore = true

    private val leaveListBean = LeaveListBean()

    internal val leaveList = ArrayList<LeaveListResultBean>()

    /**
     * Used for both the first page and each later page. What it fetches depends only on
     * leaveListBean.pageNum, which refresh resets and onStatusOk advances.
     */
    private fun getLeaveList() {
        if (canLoadMore) {
            HttpUtil.post(
                "https://api.app.example:8082/api/worker/front/workerTeamLeave/workerleader/list",
                leaveListBean.getJsonString(),
                object : HttpCallBack<PagingResultBean<LeaveListResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<LeaveListResultBean>) {
                        super.onStatusOk(t)
                        // Advances on every successful response, even when no rows come back, so
                        // the next load-more asks for the following page.
                        leaveListBean.pageNum++
                        canLoadMore = false
                        // If pageSize is 10, a page of 10 rows keeps canLoadMore true. A page of 7
                        // rows, or null rows counted as 0, leaves it false.
                        if ((t.rows?.size ?: 0) >= leaveListBean.pageSize) {
                            canLoadMore = true
                        }
                        if (t.rows != null) {
                            leaveList.addAll(t.rows!!)
                            rootView?.findViewById<RecyclerView>(R.id.rv_rest)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    // Closes both the refresh and the load-more indicators, because this same
                    // callback serves either gesture. It then shows the empty view only when no
                    // rows have been collected.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMore()
                        stopRefresh()
                        if (leaveList.size == 0) {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                        } else {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.INVISIBLE
                        }
                    }
                }
            )
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rest)?.finishLoadMore()
    }

    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rest)?.finishRefresh()
    }

    /**
     * Resets the flag and the page before clearing the list, and notifies the adapter before the
     * request, so old rows vanish while the first page loads.
     */
    private fun refresh() {
        canLoadMore = true
        leaveListBean.pageNum = 1
        leaveList.clear()
        rootView?.findViewById<RecyclerView>(R.id.rv_rest)?.adapter?.notifyDataSetChanged()
        getLeaveList()
    }

    /**
     * Load-more continues from the current pageNum, while pull-to-refresh goes through refresh to
     * start again from page 1.
     */
    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rest)?.setOnLoadMoreListener {
            getLeaveList()
        }
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rest)?.setOnRefreshListener {
            refresh()
        }
    }
}

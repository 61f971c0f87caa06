/*
 * Shows a paged, pull-to-refresh list of appraisal records for one monitor ID, where tapping a
 * row's title expands it to show five star ratings and the appraisal text. onCreateView builds the
 * RecyclerView adapter, wires the SmartRefreshLayout callbacks and then calls refresh(), which
 * resets the paging state and asks getRates() for page 1. getRates() posts the shared request
 * bean, appends the returned rows to data, advances pageNum and decides through canLoadMore
 * whether another page may be fetched. The adapter, the HTTP callback and refresh() all read and
 * write the same data list and selectPosition index.
 */
package com.pelriren.xinjianggong.worker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AppraiseMonitorResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.worker.bean.RateMonitorBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * The constructor argument only seeds the arguments bundle; when the system recreates the fragment
 * through the no-argument path, the value 0 here is replaced by the saved argument in
 * onCreateView.
 */
class RateMonitorListFragment(monitorID: Long = 0) : BaseFragment() {

    private var rootView: View? = null
    private var canLoadMore = true
    private var rateMonitorBean = RateMonitorBean()

    /**
     * The monitor ID is sent as accountID in every page request; the arguments keep it when the
     * system recreates the fragment.
     */
    init {
        rateMonitorBean.accountID = monitorID
        arguments = Bundle().apply { putLong("monitorID", monitorID) }
    }

    /**
     * Setup order matters: initView() must install the adapter before refresh() calls
     * notifyDataSetChanged, and the listeners must be set before the first load finishes so later
     * pulls reach refresh() and getRates().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads the ID back from the arguments so a recreated fragment sends the original monitor
        // ID rather than the default 0.
        rateMonitorBean.accountID = requireArguments().getLong("monitorID")
        rootView = inflater.inflate(R.layout.fragment_rate_monitor_list, container, false)
        initView()
        setListeners()
        refresh()
        return rootView
    }

    /**
     * Backing list for the adapter; getRates() appends each page to it and refresh() empties it.
     */
    internal var data = ArrayList<AppraiseMonitorResultBean>()
    /**
     * Index of the row currently marked selected; refresh() resets it to 0, matching the first row
     * that getRates() expands.
     */
    private var selectPosition = 0

    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_rate_monitor)?.addItemDecoration(RecyclerViewDivider(context, RecyclerView.VERTICAL, ConvertUtil.dp2px(1), resources.getColor(com.pelriren.baselibrary.R.color.bgFC)))
        rootView?.findViewById<RecyclerView>(R.id.rv_rate_monitor)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rate_monitor, parent, false)) {}
            }

            // A row is drawn expanded or collapsed purely from its selected flag, so changing the
            // flag and notifying the item is enough to redraw it.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (data[position].selected) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility = View.VISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_select).setImageResource(com.pelriren.baselibrary.R.mipmap.icon_arrow_up_gray)
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.iv_select).setImageResource(com.pelriren.baselibrary.R.mipmap.icon_arrow_down_gray)
                }

                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01).rating = data[position].leaderValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02).rating = data[position].executValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03).rating = data[position].cooperateValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_04).rating = data[position].serviceValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_05).rating = data[position].construcValue
                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).text = data[position].content

                // The position is captured when the row is bound. The new row is marked selected
                // before the old one is cleared, so tapping the row at selectPosition ends with it
                // unselected because the second assignment wins. For example, with row 0 open,
                // tapping row 2 sets row 2 true, sets row 0 false, redraws both and sets
                // selectPosition to 2.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_title).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        data[position].selected = true
                        data[selectPosition].selected = false
                        notifyItemChanged(selectPosition)
                        notifyItemChanged(position)
                        selectPosition = position
                    }
                })

                // The expand state lives only in the label text, not in data. Comparing against
                // the current label switches the content between 100 lines and a single line.
                holder.itemView.findViewById<TextView>(R.id.tv_expansion).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        if ("展开" == holder.itemView.findViewById<TextView>(R.id.tv_expansion).text) {
                            holder.itemView.findViewById<TextView>(R.id.tv_expansion).text = "折叠"
                            holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines = 100
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_expansion).text = "展开"
                            holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines = 1
                        }
                    }
                })
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }


    }

    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
        // Load-more calls getRates() directly, without resetting the page, so it fetches the page
        // after the last one received.
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRates()
            }
        })
    }

    private fun getRates() {
        if (canLoadMore) {
            // Cleared before the request so a second pull cannot start while one is in flight. It
            // is set back to true for a full page or a failed call, so after a short page no more
            // pages load until refresh().
            canLoadMore = false

            HttpUtil.post("https://api.example:8082/api/worker/front/rate/workerleader/list", rateMonitorBean.jsonString, object : HttpCallBack<PagingResultBean<AppraiseMonitorResultBean>>() {

                override fun onStatusOk(t: PagingResultBean<AppraiseMonitorResultBean>) {
                    super.onStatusOk(t)

                    // Advances on every OK response, even when rows is null, so the next call asks
                    // for the following page.
                    rateMonitorBean.pageNum = rateMonitorBean.pageNum + 1
                    if (t.rows != null) {
                        // A full page means there may be more to load
                        if (t.rows!!.size >= rateMonitorBean.pageSize) {
                            canLoadMore = true
                        }
                        // Expands the first row of a fresh list, which matches selectPosition,
                        // 0 for a fresh list.
                        if (data.size == 0 && t.rows!!.isNotEmpty()) {
                            t.rows!![0].selected = true
                        }
                        data.addAll(t.rows!!)
                        // Rebinds the whole list because rows are appended and, on the first page,
                        // the first row's selected flag was set.
                        rootView?.findViewById<RecyclerView>(R.id.rv_rate_monitor)?.adapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailure() {
                    super.onFailure()
                    canLoadMore = true
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    super.onStatusFailure(resultBaseBean)
                    canLoadMore = true
                }

                // Runs after success and after both failure kinds, so both spinners stop whatever
                // the outcome. The empty view is shown only when nothing has loaded at all.
                // INVISIBLE keeps its layout space.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.finishRefresh()
                    rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.finishLoadMore()
                    if (data.size == 0) {
                        rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                    } else {
                        rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.INVISIBLE
                    }
                }
            })

        } else {
            // With loading blocked, no request is made, but the spinners still have to be stopped
            // or the refresh or load-more indicator would stay visible.
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.finishRefresh()
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)?.finishLoadMore()
        }
    }

    /**
     * Resets the paging state to page 1 and empties the list before the request. The adapter is
     * notified right away so it does not keep showing rows that are no longer in data while the
     * new page loads.
     */
    private fun refresh() {
        rateMonitorBean.pageNum = 1
        // Forced to true so a refresh is never blocked by an earlier short page.
        canLoadMore = true
        data.clear()
        selectPosition = 0
        rootView?.findViewById<RecyclerView>(R.id.rv_rate_monitor)?.adapter?.notifyDataSetChanged()
        getRates()
    }
}

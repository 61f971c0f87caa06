/*
 * Shows a paged, pull-to-refresh list of rating entries fetched by POST, where only one card at a
 * time shows its detail block. onCreateView builds the adapter and listeners and then calls
 * refresh, which resets paging and clears the list before calling getAppraises. getAppraises sends
 * appraiseBean as JSON. On success it appends rows, advances pageNum and decides whether more
 * pages may exist, then stops the refresh and load-more indicators and switches between the list
 * and the no-data view. The appraises list, appraiseBean.pageNum, canLoadMore and selectPosition
 * are shared between the request callbacks, the adapter and the click listeners.
 */
package com.pelriren.xinjianggong.monitor.fragment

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
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MonitorAppraiseActivity
import com.pelriren.xinjianggong.monitor.beans.AppraiseBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AppraiseMonitorResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MonitorAppraiseCompanyFragment : BaseFragment() {

    /**
     * Null until onCreateView runs; every lookup goes through ?. so calls made without a view do
     * nothing.
     */
    private var rootView: View? = null
    /**
     * Gate for getAppraises: refresh sets it to true, and only onStatusOk clears it, setting it
     * back to true when a full page arrives.
     */
    private var canLoadMore = true
    /**
     * Request body: rateType, pageNum and pageSize travel in its jsonString, so paging state lives
     * here rather than in the fragment.
     */
    private val appraiseBean = AppraiseBean()
    // Index of the currently expanded item; starts at 0 to match the first item being expanded
    // when the first page arrives, and goes back to 0 on refresh.
    private var selectPosition: Int = 0
    /**
     * The adapter reads this list by position and keeps no copy, so any change to it must be
     * followed by a notify call.
     */
    val appraises = ArrayList<AppraiseMonitorResultBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_monitor_appraise_company, container, false)
        // Set before refresh so that the first request already carries it.
        appraiseBean.rateType = "w"
        initView()
        setListeners()
        // Runs last, so the adapter and listeners already exist when the first response notifies
        // the list.
        refresh()
        return rootView
    }

    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.addItemDecoration(RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(10), 0, 0))
        // The RecyclerView's own size can change with its contents, because cards grow when their
        // detail block or text is expanded.
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.setHasFixedSize(false)
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The holder keeps no view references, so every bind looks its views up again with
                // findViewById.
                return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_monitor_appraise_company, parent, false)) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Bound to the fragment's lifecycle; if the avatar cannot be loaded, the
                // enterprise placeholder image is shown.
                Glide.with(this@MonitorAppraiseCompanyFragment)
                        .load(appraises[position].companyAvatar)
                        .error(R.mipmap.img_enterprise_touxiang)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_head_portrait))

                holder.itemView.findViewById<TextView>(R.id.tv_project_title).text = appraises[position].programName
                holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = appraises[position].companyName
                holder.itemView.findViewById<TextView>(R.id.tv_rate).text = appraises[position].rate.toString()
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01).rating = appraises[position].safeValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02).rating = appraises[position].payValue
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03).rating = appraises[position].cooperateValue
                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).text = appraises[position].content
                // Selected cards hide the expand icon and show the detail block; all other cards
                // show the reverse.
                if (appraises[position].selected) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_company).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_company).visibility = View.GONE
                }
                // Only one item is expanded at a time: collapse the previous one, expand this one
                holder.itemView.findViewById<ImageView>(R.id.iv_expand).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // Example: with selectPosition 0 and a tap on card 2, card 0 is cleared,
                        // card 2 is set, both are rebound, and selectPosition becomes 2.
                        appraises[selectPosition].selected = false
                        appraises[position].selected = true
                        notifyItemChanged(position)
                        notifyItemChanged(selectPosition)
                        selectPosition = position
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_expansion).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // The label text doubles as the toggle state: the content shows one line
                        // while the label reads "展开", up to 100 lines otherwise.
                        if (holder.itemView.findViewById<TextView>(R.id.tv_expansion).text == "展开") {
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
                return appraises.size
            }
        }
    }

    private fun setListeners() {
        // Load-more reuses the current pageNum and list, so it appends the next page; refresh
        // starts over from page 1.
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.setOnLoadMoreListener { getAppraises() }
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.setOnRefreshListener { refresh() }
    }

    private fun getAppraises() {
        // When no more pages are expected, no request is sent and the indicators are simply
        // finished, so they do not stay spinning.
        if (canLoadMore) {
            HttpUtil.post("https://api.example:8082/api/worker/front/rate/list",
                    appraiseBean.jsonString,
                    object : HttpCallBack<PagingResultBean<AppraiseMonitorResultBean>>() {
                        // Both indicators are finished here because the same request serves both
                        // refresh and load-more.
                        override fun alwaysPerform() {
                            super.alwaysPerform()
                            stopLoadMore()
                            stopRefresh()
                            // An empty list shows the no-data view and hides the list while
                            // keeping its layout space; the hosting MonitorAppraiseActivity, if
                            // any, also hides its middle view.
                            if (appraises.size == 0) {
                                rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility=View.VISIBLE
                                rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.visibility=View.INVISIBLE
                                if (activity is MonitorAppraiseActivity) {
                                    (activity as MonitorAppraiseActivity).hideMiddleView()
                                }
                            }else{
                                rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility=View.INVISIBLE
                                rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.visibility=View.VISIBLE
                                if (activity is MonitorAppraiseActivity) {
                                    (activity as MonitorAppraiseActivity).showMiddleView()
                                }
                            }
                        }

                        override fun onStatusOk(t: PagingResultBean<AppraiseMonitorResultBean>?) {
                            super.onStatusOk(t)
                            // Example: with pageSize 10, 10 rows keep loading open, while 7 rows
                            // or a null result close it; pageNum advances even when no rows
                            // arrive.
                            canLoadMore = false
                            appraiseBean.pageNum += 1
                            // A full page means there may be more to load
                            if (t != null && (t.rows?.size ?: 0) >= appraiseBean.pageSize) {
                                canLoadMore = true
                            }
                            val rows = t?.rows
                            // A null rows field leaves the list and the view unchanged.
                            if (rows != null) {
                                appraises.addAll(rows)
                                // First page loaded: expand the first item, if it has one
                                if (rows.isNotEmpty() && appraises.size == rows.size) {
                                    // The size check holds only when the list was empty before
                                    // addAll, which means this was the first page after refresh.
                                    appraises[0].selected = true
                                }
                                // A full rebind is needed because both appended rows and the
                                // selected flag on item 0 may have changed.
                                rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter?.notifyDataSetChanged()
                            }
                        }
                    })
        } else {
            // Ends whichever gesture triggered the call, since no network callback will do it.
            stopLoadMore()
            stopRefresh()
        }
    }

    /**
     * Tells the layout that loading more has ended so it can take another load-more gesture.
     */
    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.finishLoadMore()
    }

    private fun stopRefresh() {
        // Tells the layout that refreshing has ended so its header can collapse.
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.finishRefresh()
    }

    private fun refresh() {
        // All state is reset before the request, so page 1 is fetched with the gate open and the
        // first card can be expanded again.
        canLoadMore = true
        appraiseBean.pageNum = 1
        appraises.clear()
        selectPosition = 0
        // The RecyclerView is told the list is now empty before the response arrives, so it never
        // binds positions from the cleared data.
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter?.notifyDataSetChanged()
        getAppraises()
    }

}

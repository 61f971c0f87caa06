/*
 * Shows a paged list of cooperated monitors fetched by POST, with pull-to-refresh and load-more.
 * onCreateView inflates the layout, installs an adapter that reads the shared data list, requests
 * the first page and then wires the refresh listeners. The canLoadMore flag gates each request,
 * and pagingBean.pageNum advances after each successful response. Refresh resets the page to 1,
 * empties the list and fetches again. After each request both refresh indicators are stopped and
 * the empty-state view is shown or hidden.
 */
package com.pelriren.xinjianggong.worker.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MonitorCardActivity
import com.pelriren.xinjianggong.monitor.beans.PagingBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.worker.activity.CooperatedProjectsActivity
import com.pelriren.xinjianggong.worker.bean.resultbean.CooperatedMonitorResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class CooperatedMonitorsFragment : BaseFragment() {

    private var rootView: View? = null

    /**
     * Sent as the JSON request body; its pageNum picks the page the next getMonitors call asks
     * for.
     */
    private val pagingBean: PagingBean = PagingBean()

    // false while a request is running or once the last page has been loaded
    private var canLoadMore: Boolean = true

    /**
     * Backing list for the adapter: getMonitors appends each page and refresh clears it, so it
     * holds every row loaded since the last refresh.
     */
    val data: ArrayList<CooperatedMonitorResultBean> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set before initView and getMonitors run, since they find every view
        // through it.
        rootView = inflater.inflate(R.layout.fragment_cooperated_monitors, container, false)
        initView()
        getMonitors()
        setListeners()
        return rootView
    }

    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_cooperated_monitors)
            ?.addItemDecoration(RecyclerViewDivider(context, RecyclerView.VERTICAL, ConvertUtil.dp2px(10), 0, 0))
        // The adapter reads data by position with no diffing, so each change to data is followed
        // by notifyDataSetChanged.
        rootView?.findViewById<RecyclerView>(R.id.rv_cooperated_monitors)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cooperated_monitor, parent, false)){}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Glide is tied to this fragment's lifecycle and shows the default head icon when
                // the avatar fails to load.
                Glide.with(this@CooperatedMonitorsFragment)
                    .load(data[position].avatar)
                    .error(R.mipmap.icon_monitor_head_logo)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_monitor_logo))

                holder.itemView.findViewById<TextView>(R.id.tv_monitor_name).text = data[position].realName
                holder.itemView.findViewById<TextView>(R.id.tv_address).text = data[position].cardLocation
                holder.itemView.findViewById<TextView>(R.id.tv_rate).text = data[position].rate.toString()
                // Listeners are set again on every bind; each reads data[position] at click time,
                // using the position from this bind.
                holder.itemView.findViewById<TextView>(R.id.tv_phone).setOnClickListener(object :CustomOnClickListener<Any>(){
                    override fun onCustomClick(view: View?) {
                        DialogUtil.showPhoneCall(this@CooperatedMonitorsFragment.context, data[position].workerLeaderTelphone)
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_cooperated_project).setOnClickListener(object : CustomOnClickListener<Any>(){
                    override fun onCustomClick(view: View?) {
                        startActivity(
                            Intent(this@CooperatedMonitorsFragment.context, CooperatedProjectsActivity::class.java).apply {
                                // The id is passed as a Long under "monitorID", so the receiving
                                // activity has to read it as a long extra.
                                putExtra("monitorID", this@CooperatedMonitorsFragment.data[position].id.toLong())
                            }
                        )
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_card).setOnClickListener(object : CustomOnClickListener<Any>(){
                    override fun onCustomClick(view: View?) {
                        startActivity(
                            Intent(this@CooperatedMonitorsFragment.context, MonitorCardActivity::class.java).apply {
                                putExtra("monitorID", this@CooperatedMonitorsFragment.data[position].id.toLong())
                                // Opens the card screen with "onlySee" set to true alongside the
                                // monitor id.
                                putExtra("onlySee", true)
                            }
                        )
                    }
                })
            }

            override fun getItemCount(): Int {
                return data.size
            }

        }
    }

    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts paging: page 1, gate reopened and old rows dropped before the
                // new request.
                pagingBean.pageNum = 1
                canLoadMore = true
                data.clear()
                // Notified right after clearing so the list stops showing rows that are no longer
                // in data.
                rootView?.findViewById<RecyclerView>(R.id.rv_cooperated_monitors)?.adapter?.notifyDataSetChanged()
                getMonitors()
            }

        })
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum was already advanced by the last successful response, so this fetches
                // the next page.
                getMonitors()
            }

        })
    }

    private fun getMonitors() {
        if(canLoadMore){
            // Closed before sending, so repeated scroll or pull events don't start a second
            // request for the same page.
            canLoadMore = false
            HttpUtil.post(
                "https://androidcapi.example:8082/api/worker/front/workerteam/invite/worker/cooperate/list", pagingBean.jsonString,
                object : HttpCallBack<PagingResultBean<CooperatedMonitorResultBean>>(){
                    override fun onStatusOk(t: PagingResultBean<CooperatedMonitorResultBean>) {
                        super.onStatusOk(t)
                        // Advanced on every successful response, even when rows is null.
                        pagingBean.pageNum ++
                        t.rows?.let {
                            // With pageSize 10, a page of 10 rows reopens the gate; a page of 7
                            // leaves it closed, so later load-more calls only stop the spinner. A
                            // null rows also leaves it closed.
                            if(it.size >= pagingBean.pageSize){
                                canLoadMore = true
                            }
                            data.addAll(it)
                            rootView?.findViewById<RecyclerView>(R.id.rv_cooperated_monitors)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        // Both indicators are stopped because either a refresh or a load-more may
                        // have started this request.
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.finishRefresh()
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.finishLoadMore()

                        // Empty-state view follows the accumulated list, not just the last page.
                        if(data.size > 0){
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.GONE

                        }else{
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                        }
                    }
                }
            )
        }else{
            // When the gate is closed no request is sent, but the indicators are still finished so
            // the spinner does not stay on screen.
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.finishRefresh()
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_cooperated_monitors)?.finishLoadMore()
        }

    }



}

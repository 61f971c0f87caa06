/*
 * Shows a paged list of project appraisals fetched from the server, each with an avatar, names,
 * three star ratings and text. Tapping a row selects it, expands its worker area and fetches that
 * project's worker ratings into a nested list. The list, the paging request, the load-more flag
 * and the selected index are shared by the adapter, the refresh and the paging methods.
 * onCreateView builds the views, installs the adapter and listeners, then loads page one; later
 * pages come from the load-more gesture, and pull-to-refresh starts over from page one.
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
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MonitorAppraiseActivity
import com.pelriren.xinjianggong.monitor.beans.MonitorRateWorkerBean
import com.pelriren.xinjianggong.monitor.beans.PagingBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AppraiseMonitorResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorAppraiseWorkerResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class MonitorAppraiseWorkerFragment : BaseFragment() {

    /**
     * Set in onCreateView; every view lookup goes through it with safe calls, so before inflation
     * those lookups do nothing.
     */
    private var rootView: View? = null

    /**
     * Guards getAppraises. refresh sets it to true, and each successful page clears it unless that
     * page came back full.
     */
    private var canLoadMore = true

    /**
     * Its JSON form is the request body for the project list. pageNum is reset to 1 by refresh and
     * advanced after every successful response; pageSize decides whether another page is expected.
     */
    private val pagingBean = PagingBean()

    /**
     * Backing list of the outer adapter, which reads it directly. It is appended to only by
     * getAppraises and emptied only by refresh.
     */
    private val appraises = ArrayList<AppraiseMonitorResultBean>()

    // Index of the one selected item, or -1 when none is selected. At most one item is selected at
    // a time; refresh goes back to -1.
    private var selectPosition = -1

    /**
     * initView runs before refresh so the adapter already exists when refresh notifies it and when
     * the first page arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_monitor_appraise_worker,container,false)
        initView()
        setListeners()
        refresh()
        return rootView
    }

    private fun initView() {
        // The middle view is shown only when the host is MonitorAppraiseActivity; any other host
        // skips this step.
        if(activity is MonitorAppraiseActivity){
            (activity as MonitorAppraiseActivity).showMiddleView()
        }
        // Adds a vertical divider 10dp high between rows.
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.addItemDecoration(RecyclerViewDivider(context,LinearLayoutManager.VERTICAL,ConvertUtil.dp2px(10),0,0))
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.setHasFixedSize(false)
        // The anonymous adapter has no list of its own: the count and every bind read appraises by
        // position.
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(this@MonitorAppraiseWorkerFragment.context).inflate(R.layout.item_monitor_appraise_worker,parent,false)){}
            }

            override fun getItemCount(): Int {
                return appraises.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Glide falls back to the enterprise placeholder image when the avatar cannot be
                // loaded.
                Glide.with(this@MonitorAppraiseWorkerFragment).load(appraises[position].companyAvatar).error(R.mipmap.img_enterprise_touxiang).into(holder.itemView.findViewById(R.id.iv_head_portrait))
                holder.itemView.findViewById<TextView>(R.id.tv_project_title).text = appraises[position].programName
                holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = appraises[position].companyName
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01).setRating(appraises[position].leaderValue)
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02).setRating(appraises[position].executValue)
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03).setRating(appraises[position].cooperateValue)
                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).text = appraises[position].content
                // The final visibility of the worker area is decided at the end of the bind from
                // the item's selected flag.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_workers).visibility = View.GONE
                // The listener captures the position and holder of this bind, and the tap handler
                // below uses both.
                holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>(){
                    override fun onCustomClick(view: View) {
                        // Tapping the row that is already selected does nothing, so no second
                        // request is sent for it.
                        if(position==selectPosition){
                            return
                        }
                        // Clears the nested list's child views before the new worker data arrives.
                        holder.itemView.findViewById<RecyclerView>(R.id.rl_appraise_workers).removeAllViews()
                        // Only the previously selected item is unselected, keeping at most one
                        // flag set. Example: selectPosition 2, tap row 5: item 2 becomes false,
                        // item 5 true, row 2 is rebound collapsed and selectPosition becomes 5.
                        if(selectPosition>-1){
                            appraises[selectPosition].selected = false
                        }
                        appraises[position].selected = true
                        // Rebinding the old row makes its bind read the cleared flag and collapse
                        // it. With -1 there is no old row to refresh.
                        if(selectPosition>=0){
                            notifyItemChanged(selectPosition)
                        }
                        // This row is expanded directly here instead of through a rebind, so the
                        // change shows right away.
                        holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_workers).visibility = View.VISIBLE
                        selectPosition = position
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_workers).visibility = View.VISIBLE
                        // The request carries only the tapped item's project ID.
                        val bean = MonitorRateWorkerBean()
                        bean.programID = appraises[position].ProgramID
                        // A progress dialog with an empty message is shown before the worker
                        // request is posted.
                        MyProgressDialog.showMessage("")
                        HttpUtil.post("https://api.example:8082/api/worker/front/workerrate/listOfWorkerRate", bean.jsonString,object : HttpCallBack<PagingResultBean<MonitorAppraiseWorkerResultBean>>(){
                            override fun onStatusOk(t: PagingResultBean<MonitorAppraiseWorkerResultBean>) {
                                super.onStatusOk(t)
                                // Uses the same 10dp vertical divider as the outer list.
                                holder.itemView.findViewById<RecyclerView>(R.id.rl_appraise_workers).addItemDecoration(RecyclerViewDivider(this@MonitorAppraiseWorkerFragment.context,LinearLayoutManager.VERTICAL,ConvertUtil.dp2px(10),0,0))
                                // The nested adapter reads the response rows directly and keeps no
                                // copy of them.
                                holder.itemView.findViewById<RecyclerView>(R.id.rl_appraise_workers).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                                        return object : RecyclerView.ViewHolder(LayoutInflater.from(this@MonitorAppraiseWorkerFragment.context).inflate(R.layout.item_appraise_worker,parent,false)){}
                                    }

                                    override fun getItemCount(): Int {
                                        // A response with null rows gives an empty nested list
                                        // rather than failing on the count.
                                        return if(t.rows!=null) t.rows!!.size else 0
                                    }

                                    // This holder and position belong to the nested list and
                                    // shadow the outer row's values inside this method.
                                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                                        Glide.with(this@MonitorAppraiseWorkerFragment).load(t.rows!![position].WorkerAvatar).error(R.mipmap.img_touxiang).into(holder.itemView.findViewById(R.id.iv_head_portrait))
                                        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = t.rows!![position].WorkerName
                                        holder.itemView.findViewById<TextView>(R.id.tv_rate).text = t.rows!![position].Rate.toString()
                                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01).setRating(t.rows!![position].ServiceValue)
                                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02).setRating(t.rows!![position].EfficValue)
                                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03).setRating(t.rows!![position].CooperateValue)
                                        holder.itemView.findViewById<TextView>(R.id.tv_content).text = t.rows!![position].Content
                                        // Each worker's select flag sets the starting state of its
                                        // detail block and the label text shown on tv_expand.
                                        if(t.rows!![position].select){
                                            holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_workers).visibility = View.VISIBLE
                                            holder.itemView.findViewById<TextView>(R.id.tv_expand).text = "折叠"
                                        }else{
                                            holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_workers).visibility = View.GONE
                                            holder.itemView.findViewById<TextView>(R.id.tv_expand).text = "展开"
                                        }
                                        // The toggle reads the label's current text, not the
                                        // select flag. The flag is never changed here, so a rebind
                                        // returns the row to the state the flag gives.
                                        holder.itemView.findViewById<TextView>(R.id.tv_expand).setOnClickListener(object : CustomOnClickListener<Any>(){
                                            override fun onCustomClick(view: View) {
                                                if("展开"==holder.itemView.findViewById<TextView>(R.id.tv_expand).text){
                                                    holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_workers).visibility = View.VISIBLE
                                                    holder.itemView.findViewById<TextView>(R.id.tv_expand).text = "折叠"
                                                }else{
                                                    holder.itemView.findViewById<LinearLayout>(R.id.cl_appraise_workers).visibility = View.GONE
                                                    holder.itemView.findViewById<TextView>(R.id.tv_expand).text = "展开"
                                                }
                                            }
                                        })
                                        // A second toggle switches the content between one line
                                        // and up to 100 lines, again keyed on the label's current
                                        // text.
                                        holder.itemView.findViewById<TextView>(R.id.tv_worker_rate_expansion).setOnClickListener(object : CustomOnClickListener<Any>(){
                                            override fun onCustomClick(view: View) {
                                                if(holder.itemView.findViewById<TextView>(R.id.tv_worker_rate_expansion).text=="展开"){
                                                    holder.itemView.findViewById<TextView>(R.id.tv_worker_rate_expansion).text = "折叠"
                                                    holder.itemView.findViewById<TextView>(R.id.tv_content).maxLines = 100
                                                }else{
                                                    holder.itemView.findViewById<TextView>(R.id.tv_worker_rate_expansion).text = "展开"
                                                    holder.itemView.findViewById<TextView>(R.id.tv_content).maxLines = 1
                                                }
                                            }
                                        })
                                    }
                                }

                            }
                        })
                    }
                })
                // Setting both branches on every bind keeps recycled holders from keeping another
                // row's expanded state.
                if(appraises[position].selected){
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_workers).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_workers).visibility = View.GONE
                }

            }
        }
    }

    /**
     * Load-more fetches the next page with the current paging state. Pull-to-refresh resets
     * everything through refresh.
     */
    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getAppraises()
            }
        })
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })

    }

    /**
     * When no further page is expected, no request is sent and only the refresh and load-more
     * indicators are stopped.
     */
    private fun getAppraises(){
        if(canLoadMore){
            HttpUtil.post("https://api.example:8082/api/worker/front/workerrate/listOfWorkerProgram",pagingBean.jsonString,object : HttpCallBack<PagingResultBean<AppraiseMonitorResultBean>>(){
                // Both indicators are stopped because either gesture may have started this
                // request. The empty view replaces the list whenever appraises is still empty.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    stopLoadMore()
                    stopRefresh()
                    if(appraises.size==0){
                        rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.visibility = View.INVISIBLE
                    }else{
                        rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.INVISIBLE
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.visibility = View.VISIBLE
                    }
                }
                override fun onStatusOk(t: PagingResultBean<AppraiseMonitorResultBean>?) {
                    super.onStatusOk(t)
                    // Paging stops unless the page came back full. Example: pageSize 10 and 10
                    // rows sets it back to true; 7 rows or null rows leaves it false. pageNum
                    // advances in both cases.
                    canLoadMore = false
                    pagingBean.pageNum++
                    if(t!=null){
                        val rows = t.rows
                        if(rows!=null && rows.size>=pagingBean.pageSize){
                            canLoadMore = true
                        }
                    }
                    if(t!=null){
                        val rows = t.rows
                        if(rows!=null){
                            // New rows are appended after the earlier pages, and the whole outer
                            // list is redrawn.
                            appraises.addAll(rows)
                            rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            })
        }else{
            stopLoadMore()
            stopRefresh()
        }
    }

    /**
     * Ends the load-more animation of the refresh layout.
     */
    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.finishLoadMore()
    }

    /**
     * Ends the pull-to-refresh animation of the refresh layout.
     */
    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company)?.finishRefresh()
    }


    /**
     * Resets paging to page 1 and clears the list and the selection before fetching. Notifying
     * right after the clear keeps the adapter count in step with the now-empty list while the
     * first page loads.
     */
    private fun refresh(){
        // Setting this first lets getAppraises send its request even after a short page had
        // stopped paging.
        canLoadMore = true
        pagingBean.pageNum = 1
        appraises.clear()
        selectPosition = -1
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company)?.adapter?.notifyDataSetChanged()
        getAppraises()
    }

}

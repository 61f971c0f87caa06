/*
 * Pages through a monitor's project experiences. A MonitorExpBean holds the monitor id and the
 * paging state and is sent as the JSON body of each POST, and the rows that come back accumulate
 * in data, which the adapter reads. onCreateView takes the id from the arguments, inflates the
 * layout, builds the list, wires pull-to-refresh and load-more, then calls refresh to fetch page
 * one. refresh resets pageNum, canLoadMore and data before calling getExperiences, while load-more
 * calls getExperiences directly so the next page is appended. After each request, ll_no_data is
 * shown only when data is still empty.
 */
package com.pelriren.xinjianggong.worker.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.worker.bean.MonitorExpBean
import com.pelriren.xinjianggong.worker.bean.resultbean.MonitorExpResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class MonitorExperienceFragment(monitorID: Long = 0) : BaseFragment() {

    /**
     * Held so the helpers and HTTP callbacks can reach views. It is null before onCreateView, and
     * every ?. call then does nothing.
     */
    private var rootView: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The id is read back from the arguments, so a fragment recreated by the system through
        // its default constructor (id 0) still queries the saved monitor.
        monitorExpBean.id = requireArguments().getLong("monitorID")
        rootView = inflater.inflate(R.layout.fragment_monitor_experience,container,false)
        // The order matters: the adapter must exist before refresh notifies it, and the listeners
        // are set before the first request starts.
        initView()
        setListeners()
        refresh()
        return rootView
    }


    /**
     * Set true means one more page may be requested.
     */
    private var canLoadMore = true
    /**
     * Carries the id, pageNum and pageSize that are serialised by getJsonString for every request.
     */
    private var monitorExpBean = MonitorExpBean()
    /**
     * The single list the adapter reads. It is only appended on success and cleared by refresh.
     */
    private var data = arrayListOf<MonitorExpResultBean>()

    /**
     * Runs at construction, before onCreateView, so the first request already carries the monitor
     * id; the arguments keep it when the system recreates the fragment.
     */
    init {
        monitorExpBean.id = monitorID
        arguments = Bundle().apply { putLong("monitorID", monitorID) }
    }

    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_exp)
            ?.addItemDecoration(
                RecyclerViewDivider(
                    context,
                    RecyclerView.VERTICAL,
                    ConvertUtil.dp2px(10),
                    0,
                    0
                )
            )
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_exp)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_monitor_exp, parent, false)
                    ) {

                    }
                }

                override fun onBindViewHolder(
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                        data[position].name
                    // Both dates use the pattern "yyyy.M.d", which has no leading zeros on month
                    // or day, and the two are joined by a hyphen to show the project's span.
                    holder.itemView.findViewById<TextView>(R.id.tv_project_during).text =
                        DateUtil.convertDate(data[position].startDate,"yyyy.M.d")+
                                "-"+DateUtil.convertDate(data[position].endDate,"yyyy.M.d")
                    // Reads as "旗下" plus the count plus "人参与施工"; for example, a workerNum of 8
                    // gives "旗下8人参与施工".
                    holder.itemView.findViewById<TextView>(R.id.tv_member_num).text =
                        "旗下"+data[position].workerNum+"人参与施工"
                }

                override fun getItemCount(): Int = data.size

            }
    }

    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)?.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)?.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getExperiences()
            }
        })
    }

    /**
     * canLoadMore also guards against overlapping requests. It is cleared before posting and set
     * again when a full page comes back or the call fails. After a short page, load-more just
     * closes the spinners.
     */
    private fun getExperiences() {
        if (canLoadMore) {
            canLoadMore = false
            HttpUtil.post("https://app-api.example:8082/api/worker/front/workerLeaderProgram/page/listOfLid",
                monitorExpBean.getJsonString(), object : HttpCallBack<PagingResultBean<MonitorExpResultBean>>() {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onStatusOk(t: PagingResultBean<MonitorExpResultBean>) {
                        super.onStatusOk(t)
                        // pageNum advances on every OK response, so the next load-more asks for
                        // the following page.
                        monitorExpBean.pageNum++
                        if (t.rows != null) {
                            // With a pageSize of 10, a reply of 10 rows re-enables loading. A
                            // reply of 7 rows leaves loading off until the next refresh.
                            if (t.rows!!.size >= monitorExpBean.pageSize) {
                                canLoadMore = true
                            }
                            // Rows are appended, not replaced, so earlier pages stay in the list.
                            data.addAll(t.rows!!)
                            rootView?.findViewById<RecyclerView>(R.id.rv_monitor_exp)?.adapter?.notifyDataSetChanged()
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

                    // The same callback serves both gestures, so both spinners are closed here
                    // whichever gesture started the request.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)
                            ?.finishRefresh()
                        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)
                            ?.finishLoadMore()
                        if (data.size == 0) {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility =
                                View.VISIBLE
                        } else {
                            // INVISIBLE hides the empty-state view but keeps its layout space.
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility =
                                View.INVISIBLE
                        }
                    }
                })
        } else {
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)?.finishRefresh()
            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_monitor_exp)?.finishLoadMore()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh(){
        // Paging restarts from the first page.
        monitorExpBean.pageNum = 1
        // Reopening the flag lets a pull-down fetch again even after a short page has turned
        // loading off.
        canLoadMore = true
        // Clearing the list and notifying before the request means old rows vanish at once, and
        // the adapter never reads positions beyond the new list.
        data.clear()
        rootView?.findViewById<RecyclerView>(R.id.rv_monitor_exp)?.adapter?.notifyDataSetChanged()
        getExperiences()
    }
}

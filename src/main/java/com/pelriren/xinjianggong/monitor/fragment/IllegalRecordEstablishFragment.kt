/*
 * Lists a company's violation records page by page, using a request bean built from "success",
 * with a header giving the total count. The company id is copied into the bean in onCreateView;
 * the first onResume builds the list and its divider, attaches the gesture listeners and loads
 * page one. Load-more and refresh both go through getAgainstList, which posts the bean, adds the
 * rows to data, increments pageNum and turns canLoadMore off after a short page. Refresh first
 * resets pageNum to 1, re-enables paging and empties the list.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.AgainstListBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AgainstListResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class IllegalRecordEstablishFragment : BaseFragment() {

    /**
     * Rows shown by the adapter; filled only by successful responses and emptied only by refresh.
     */
    val data = ArrayList<AgainstListResultBean.AgainstInfoBean>()
    /**
     * Shared by every request; its pageNum is mutated after each successful response.
     */
    private val againstListBean = AgainstListBean("success")

    /**
     * Fetched at construction time; a null value makes onCreateView throw through !!.
     */
    private val accountInfoResultBean = MyApplication.getAccountInfo()

    /**
     * Guards setup and the first load so later resumes don't add another divider or reload.
     */
    private var excOnce = true

    /**
     * Becomes false after a page shorter than pageSize; only refresh sets it back.
     */
    private var canLoadMore = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The company id has to be in the bean before onResume sends the first request.
        againstListBean.companyID = accountInfoResultBean?.id!!
        return inflater.inflate(R.layout.fragment_illegal_record_establish, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (excOnce) {
            initView()
            setListeners()
            getAgainstList()
            excOnce = false
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewDivider(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(15),
                resources.getColor(R.color.divider)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(
                            requireContext()
                        ).inflate(R.layout.item_against_success_list, parent, false)
                    ) {}
                }

                override fun getItemCount(): Int {
                    return data.size
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    holder.itemView.findViewById<TextView>(R.id.tv_create_date).text =
                        data[position].createDate
                    holder.itemView.findViewById<TextView>(R.id.tv_cause).text =
                        data[position].cause
                    holder.itemView.findViewById<TextView>(R.id.tv_level).text =
                        if (data[position].level == "h") "严重" else "一般"
                    holder.itemView.findViewById<TextView>(R.id.tv_result).text = data[position].result                }

            }
    }

    private fun setListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getAgainstList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // The list is emptied and redrawn before the request, so the fresh page one is not
                // stacked onto stale rows.
                againstListBean.pageNum = 1
                canLoadMore = true
                data.clear()
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                getAgainstList()
            }
    }

    private fun getAgainstList() {
        if (canLoadMore) {
            HttpUtil.post(
                "https://api.example:8082/api/company/front/against/getlist",
                againstListBean.jsonString,
                object : HttpCallBack<AgainstListResultBean>() {
                    override fun onStatusOk(t: AgainstListResultBean) {
                        super.onStatusOk(t)
                        // The response may arrive after the view is destroyed; without this check
                        // requireView would throw.
                        view ?: return
                        requireView().findViewById<TextView>(R.id.tv_against_times).text =
                            "当前违规次数：" + t.total + "次"
                        // Incremented whether or not rows is present.
                        againstListBean.pageNum++
                        t.rows?.let {
                            // For a pageSize of 20, a reply of 7 rows gives 20 > 7 and stops
                            // paging; exactly 20 rows leaves it on.
                            if (againstListBean.pageSize > it.size) {
                                canLoadMore = false
                            }
                            data.addAll(it)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                        }
                    }

                    // Ends both indicators because the request may have come from either refresh
                    // or load-more.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        view ?: return
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                    }
                })
        } else {
            // Once paging has stopped, the gesture sends no request, but its spinner must still be
            // ended.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }
}

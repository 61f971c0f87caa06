/*
 * Shows a paged list of violation records for the logged-in company, requested with a list bean
 * built from "cancel", and shows the total count above it. onCreateView stores the company id in
 * the request bean, and the first onResume sets up the list, wires the refresh and load-more
 * gestures and fetches page one. Each fetch goes through getAgainstList, which posts the bean,
 * appends the returned rows to data and advances pageNum. The fragment stops requesting more once
 * a page comes back shorter than pageSize; a pull-to-refresh resets the page, the flag and the
 * list.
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

class IllegalRecordCancelFragment : BaseFragment() {

    /**
     * Backing list for the adapter. Rows are only appended in onStatusOk and only cleared on
     * refresh, so its order is page order.
     */
    val data = ArrayList<AgainstListResultBean.AgainstInfoBean>()
    /**
     * Reused for every request, so the pageNum it carries is the paging cursor shared by refresh
     * and load-more.
     */
    private val againstListBean = AgainstListBean("cancel")

    /**
     * Read once when the fragment is constructed; if it is null, the !! in onCreateView throws.
     */
    private val accountInfoResultBean = MyApplication.getAccountInfo()

    /**
     * Makes view setup and the first fetch run on the first resume only, so coming back to this
     * screen keeps the loaded rows and page.
     */
    private var excOnce = true

    /**
     * Turned off when a short page arrives and back on only by a refresh.
     */
    private var canLoadMore = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Must be set before the first request, which onResume sends after the view exists.
        againstListBean.companyID = accountInfoResultBean?.id!!
        return inflater.inflate(R.layout.fragment_illegal_record_cancel, container, false)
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
                        ).inflate(R.layout.item_against_cancel_list, parent, false)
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
                    holder.itemView.findViewById<TextView>(R.id.tv_result).text =
                        data[position].result
                    holder.itemView.findViewById<TextView>(R.id.tv_level).text =
                        if (data[position].level == "h") "严重" else "一般"
                }

            }
    }

    private fun setListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getAgainstList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Reset and clear before fetching, so page one replaces the old rows instead of
                // being appended to them.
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
                        // The view can be gone by the time the response arrives; returning here
                        // keeps requireView from throwing.
                        view ?: return
                        requireView().findViewById<TextView>(R.id.tv_against_times).text =
                            "当前违规次数：" + t.total + "次"
                        // pageNum advances even when rows is null, so the next load-more asks for
                        // the following page.
                        againstListBean.pageNum++
                        t.rows?.let {
                            // With a pageSize of 10, a page of 4 rows gives 10 > 4 and paging
                            // stops; a full page of 10 keeps it on, even if the next page turns
                            // out empty.
                            if (againstListBean.pageSize > it.size) {
                                canLoadMore = false
                            }
                            data.addAll(it)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                        }
                    }

                    // Ends both the load-more and refresh indicators, since either gesture may
                    // have started this request.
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
            // No request is sent once paging has stopped, but the load-more spinner still has to
            // be ended.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }
}

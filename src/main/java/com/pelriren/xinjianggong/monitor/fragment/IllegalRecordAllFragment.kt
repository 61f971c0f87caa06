/*
 * Shows a paged list of against records for the logged-in company and reports whether the newest
 * record is newer than the last one seen. Each onResume and each pull-to-refresh resets paging and
 * reloads page 1, and load-more asks for the next page. All three go through getAgainstList, which
 * appends rows to data, the list the adapter reads. After the first page, the callback switches
 * between the list and the empty view and sets badge 2 on the host activity. The host must be a
 * CreditActivity, or the casts in alwaysPerform throw ClassCastException.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.CreditActivity
import com.pelriren.xinjianggong.monitor.activity.IllegalRecordActivity
import com.pelriren.xinjianggong.monitor.beans.AgainstListBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AgainstListResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class IllegalRecordAllFragment : BaseFragment() {
    /**
     * Shared between the paging callbacks, which append rows, and the adapter, which reads its
     * size and items.
     */
    val data = ArrayList<AgainstListResultBean.AgainstInfoBean>()
    /**
     * Set to false once a page comes back shorter than pageSize; reset to true only on refresh.
     */
    private var canLoadMore = true
    private val againstListBean = AgainstListBean("")
    /**
     * Read once, when the fragment is constructed.
     */
    private val accountInfoResultBean = MyApplication.getAccountInfo()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Needs account info with a non-null id; otherwise the !! throws NullPointerException
        // here.
        againstListBean.companyID = accountInfoResultBean?.id!!
        // 15 rows per page; the same value is the threshold for deciding whether more pages exist.
        againstListBean.pageSize = 15
        return inflater.inflate(R.layout.fragment_illegal_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setListeners()
    }

    private fun initView() {
        // The empty view shows until the first page result decides between it and the list.
        requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                resources.getColor(R.color.divider)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    private fun setListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { getAgainstList() }
        // Pull-to-refresh repeats refreshData's reset so the next request fetches page 1 again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            againstListBean.pageNum = 1
            canLoadMore = true
            data.clear()
            // Tells the adapter the list is now empty before new rows arrive.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            getAgainstList()
        }
    }

    private fun getAgainstList() {
        // When the last page has been reached, no request is sent; the else branch only stops the
        // load-more spinner.
        if (canLoadMore) {
            HttpUtil.post(
                "https://api-server.example:8082/api/worker/front/against/getlist",
                againstListBean.jsonString,
                object : HttpCallBack<AgainstListResultBean>() {
                    override fun onStatusOk(t: AgainstListResultBean) {
                        super.onStatusOk(t)
                        // The response can arrive after the view is destroyed; without this
                        // return, requireView would throw IllegalStateException.
                        view ?: return
                        // Counts the page as done even when rows is null, so the next load asks
                        // for the following page.
                        againstListBean.pageNum++
                        if (t.rows != null) {
                            data.addAll(t.rows!!)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                        }
                        // 判断是否还能继续加载
                        if (againstListBean.pageSize > (t.rows?.size ?: 0)) {
                            canLoadMore = false
                        }
                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        // Same guard as in onStatusOk, for the spinners and views touched below.
                        view ?: return
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                        // pageNum equals 2 only after onStatusOk has counted page 1, so this block
                        // runs for a successful first page and not for later pages.
                        if (againstListBean.pageNum == 2) {
                            if (data.size == 0) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility =
                                    View.VISIBLE
                                (activity as CreditActivity).changeBadge(2, false)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility =
                                    View.GONE
                                // 第一次进入
                                val publishTime = data[0].createDate
                                // 缓存的最后一次发布时间
                                val last = SharePreferenceUtil.get(
                                    SharePreferenceKeys.AGAINST_LAST_TIME,
                                    0L
                                ) as Long
                                // Example: the stored value is 0L on first use, so any record time
                                // that converts to more than 0 ms is stored and turns the badge
                                // on. Reloading the same newest record then finds last equal to it
                                // and turns the badge off.
                                val milliseconds = DateUtil.getMilliseconds(publishTime)
                                if (last < milliseconds) {
                                    SharePreferenceUtil.put(
                                        SharePreferenceKeys.AGAINST_LAST_TIME,
                                        milliseconds
                                    )
                                    (activity as CreditActivity).changeBadge(2, true)
                                } else {
                                    (activity as CreditActivity).changeBadge(2, false)
                                }
                            }
                        }
                    }
                })
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * Empties the list and restarts paging from page 1; called from onResume, so the list reloads
     * each time the fragment returns to the foreground.
     */
    private fun refreshData() {
        data.clear()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        canLoadMore = true
        againstListBean.pageNum = 1
        getAgainstList()
    }

    /**
     * A bare ViewHolder subclass; every bind looks its TextViews up again with findViewById.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_against_simple,
                    parent,
                    false
                )
            ) {}
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_create_date).text =
                data[position].createDate

            holder.itemView.findViewById<TextView>(R.id.tv_cause).text = data[position].cause

            holder.itemView.findViewById<TextView>(R.id.tv_result).text = data[position].result

            // Only the level value "h" gets the first label; any other value, null included, gets
            // the second.
            holder.itemView.findViewById<TextView>(R.id.tv_level).text =
                if (data[position].level == "h") "严重" else "一般";
            holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                data[position].programName
            // A new listener is set on each bind, replacing the one left by a recycled row; it
            // opens IllegalRecordActivity without passing the record.
            holder.itemView.findViewById<TextView>(R.id.tv_detail)
                .setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(v: View?) {
                        startActivity(
                            Intent(
                                context,
                                IllegalRecordActivity::class.java
                            )
                        )

                    }

                })
        }

    }
}

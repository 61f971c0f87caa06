/*
 * Lists complaints made against the current account, requesting them page by page with ctype "r"
 * and appending each page to data for the adapter. onResume and pull-to-refresh restart at page 1.
 * Load-more continues from the stored page number until a short page clears canLoadMore. After the
 * first page's answer, the fragment switches between the list and the empty view. It also tells
 * CreditActivity whether to badge tab 1 by comparing the newest complaint with the time and status
 * saved last time.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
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
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.ComplaintMeDetailActivity
import com.pelriren.xinjianggong.monitor.activity.CreditActivity
import com.pelriren.xinjianggong.monitor.beans.ComplaintListBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaintListResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 查看被投诉：别人对当前账号的投诉，分页加载，每条可进入详情。首页结果决定空视图和
 * CreditActivity 第 1 个标签的提醒。
 */
class ComplaintMeFragment : BaseFragment() {
    /**
     * The adapter's backing list: cleared only by refreshData and otherwise only appended to by
     * responses.
     */
    var data: MutableList<ComplaintListResultBean.ComplaintInfoItem> = mutableListOf()
    /**
     * One request body is reused for every page; its pageNum always holds the next page to fetch.
     */
    private val complaintListBean = ComplaintListBean()
    /**
     * Cleared when a page returns fewer rows than pageSize; only refreshData sets it again.
     */
    private var canLoadMore = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_complaint_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            // A 1 dp divider in the divider color is drawn between rows.
            addItemDecoration(RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(1), resources.getColor(R.color.divider)))
            // With no item animator, the full notifyDataSetChanged redraws appear without change
            // animations.
            itemAnimator = null
            // Inside run, plain adapter would mean the RecyclerView's own property, so the label
            // selects the fragment's field.
            adapter = this@ComplaintMeFragment.adapter
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Pull-down restarts at page 1; pull-up fetches the next page through the same
            // canLoadMore gate.
            setOnRefreshListener { refreshData() }
            setOnLoadMoreListener { getComplaintMeList() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from page 1, so the first-page answer checks the badge again.
        refreshData()
    }

    private fun refreshData() {
        // The list is emptied and redrawn before the request, so old rows are gone while page 1
        // loads.
        data.clear()
        adapter.notifyDataSetChanged()
        canLoadMore = true
        complaintListBean.pageNum = 1
        getComplaintMeList()
    }

    private fun getComplaintMeList() {
        // With no pages left, the spinners still need stopping, or the load-more footer would keep
        // spinning.
        if (!canLoadMore) {
            finishLoading()
            return
        }
        // r 被投诉，s 发起的投诉
        complaintListBean.ctype = "r"
        HttpUtil.post("https://api.example:8082/api/worker/front/complaint/list", complaintListBean.jsonString,
            object : HttpCallBack<ComplaintListResultBean>() {
                override fun onStatusOk(result: ComplaintListResultBean?) {
                    super.onStatusOk(result)
                    // pageNum advances only on success, so after a failure, load-more asks for the
                    // same page again.
                    complaintListBean.pageNum += 1
                    result?.rows?.let { data.addAll(it) }
                    adapter.notifyDataSetChanged()
                    // A short or missing page ends paging. For example, 7 rows when pageSize is 10
                    // marks the last page, and a null result counts as 0 rows.
                    if ((result?.rows?.size ?: 0) < complaintListBean.pageSize) {
                        canLoadMore = false
                    }
                }

                override fun alwaysPerform() {
                    super.alwaysPerform()
                    // The answer can arrive after the fragment's view is destroyed; then nothing
                    // is touched.
                    val root = view ?: return
                    finishLoading()
                    // Only the first page's answer decides the empty view and the badge.
                    if (complaintListBean.pageNum > 2) return
                    // Reaching here means pageNum is 1 or 2: 2 after page 1 succeeded, 1 after it
                    // failed, and 3 or more from page 2 onward.
                    root.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
                    // The list and ll_nothing are always opposite; empty data shows only
                    // ll_nothing.
                    root.findViewById<LinearLayout>(R.id.ll_nothing).visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                    // The badge shows when the newest complaint is new or its status changed since last seen.
                    var show = false
                    // With no data, show stays false and the stored time and status are left as
                    // they were.
                    if (data.isNotEmpty()) {
                        // data[0], the first row of page 1, is the only complaint compared.
                        val createTime = DateUtil.getMilliseconds(data[0].createDate)
                        // Before anything is stored, lastTime is 0 and lastStatus empty, so the
                        // first check with data shows the badge for any positive createTime.
                        val lastTime = SharePreferenceUtil[SharePreferenceKeys.COMPLAINT_ME_LAST_TIME, 0L] as Long
                        val lastStatus = SharePreferenceUtil[SharePreferenceKeys.COMPLAINT_ME_LAST_STATUS, ""] as String
                        // Example: stored 1000 ms and "fail", newest at 2000 ms gives true; same
                        // time but status "success" also gives true; both equal gives false.
                        show = lastTime < createTime || lastStatus != data[0].status
                        // The newest values are saved at once, so the badge shows only on the
                        // first check after a change; the next resume finds them equal.
                        SharePreferenceUtil.put(SharePreferenceKeys.COMPLAINT_ME_LAST_TIME, createTime)
                        SharePreferenceUtil.put(SharePreferenceKeys.COMPLAINT_ME_LAST_STATUS, data[0].status)
                    }
                    (activity as CreditActivity?)?.changeBadge(1, show)
                }
            })
    }

    /**
     * Stops both spinners, whichever action started the load; with no view, nothing happens.
     */
    private fun finishLoading() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
    }

    /**
     * The adapter reads data directly, so every change to data must be followed by a notify call,
     * as refreshData and onStatusOk do.
     */
    private val adapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each holder is a bare ViewHolder; onBindViewHolder looks its views up by id on every
            // bind.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_complaint, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = data[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tv_type).text = item.complaintTypeName
            v.findViewById<TextView>(R.id.tv_complaint_name).text = item.companyName
            v.findViewById<TextView>(R.id.tv_project_name).text = item.programName
            v.findViewById<TextView>(R.id.tv_date).text = DateUtil.convertDate(item.createDate, "M.d")
            v.findViewById<TextView>(R.id.tv_status).run {
                text = item.statusString
                // "success" shows red on pink, "fail" gray, and any other or null status blue.
                when (item.status) {
                    "success" -> {
                        setTextColor(resources.getColor(R.color.fontRed2))
                        setBackgroundResource(R.drawable.rectangle_pink_bg_0)
                    }
                    "fail" -> {
                        setTextColor(resources.getColor(R.color.fontGray))
                        setBackgroundResource(R.drawable.rectangle_gray_02_bg)
                    }
                    else -> {
                        setTextColor(resources.getColor(R.color.fontBlue))
                        setBackgroundResource(R.drawable.rectangle_blue_02_bg)
                    }
                }
            }
            // tv_complaint_content repeats the type name already shown in tv_type.
            v.findViewById<TextView>(R.id.tv_complaint_content).text = item.complaintTypeName
            v.findViewById<TextView>(R.id.tv_complaint_content_detail).text = item.content
            // Only the first reply is shown; a null or empty replyList gives null content and
            // passes null to convertDate.
            v.findViewById<TextView>(R.id.tv_reply_detail).text = item.replyList?.firstOrNull()?.content
            v.findViewById<TextView>(R.id.tv_reply_date).text = DateUtil.convertDate(item.replyList?.firstOrNull()?.createDate, "M.d H:m")
            // tv_reply is hidden on every bind, whatever the item.
            v.findViewById<TextView>(R.id.tv_reply).visibility = View.GONE
            // A new listener is set on each bind, capturing this row's item so a recycled holder
            // opens the right complaint.
            v.findViewById<TextView>(R.id.tv_detail).setOnClickListener(object : CustomOnClickListener<Any?>() {
                override fun onCustomClick(v: View?) {
                    val intent = Intent(activity, ComplaintMeDetailActivity::class.java)
                    intent.putExtra("myComplaint", false)
                    // The cast throws unless ComplaintInfoItem implements Parcelable, since the
                    // whole item is passed to the detail screen.
                    intent.putExtra("complaintInfoItem", item as Parcelable)
                    startActivity(intent)
                }
            })
        }

        // Counts data directly, so the count drops to 0 as soon as refreshData clears the list.
        override fun getItemCount(): Int = data.size
    }
}

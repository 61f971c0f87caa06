/*
 * Shows a paged list of complaints fetched from the complaint list endpoint, and lets the user
 * reply to one or open its detail screen. refreshData resets the paging state in complaintListBean
 * and calls getAllComplaintList, which posts the bean, appends the returned rows to data and
 * advances pageNum. The adapter reads data directly, so data and the paging fields are state
 * shared by every method here. Each resume and each pull-to-refresh reloads from page one, and
 * load-more fetches the next page until a short page clears canLoadMore. After the first page, the
 * fragment switches between the list and the empty view and sets badge 0 on the hosting
 * CreditActivity from the newest complaint's date.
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
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.ComplaintMeDetailActivity
import com.pelriren.xinjianggong.monitor.activity.CreditActivity
import com.pelriren.xinjianggong.monitor.beans.ComplaintListBean
import com.pelriren.xinjianggong.monitor.beans.ReplyComplaintBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaintListResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyComplaintFragment : BaseFragment() {
    /**
     * Rows loaded so far, in the order the pages arrived. The adapter indexes this list directly,
     * so every change must be followed by a notify call on the adapter.
     */
    var data: MutableList<ComplaintListResultBean.ComplaintInfoItem> = mutableListOf()
    /**
     * Request body reused for every page. Its pageNum holds the next page to ask for, and its
     * pageSize decides when the last page has been reached.
     */
    private val complaintListBean = ComplaintListBean()
    /**
     * Set to false once a page comes back shorter than pageSize. Only refreshData sets it back to
     * true.
     */
    private var canLoadMore = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of the base call is ignored. The view returned is always this fragment's own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_my_complaint, container, false)
    }

    /**
     * Views and listeners are wired here. onResume, which runs after this, then triggers the first
     * load.
     */
    override fun onStart() {
        super.onStart()
        initView()
        setListeners()
    }

    private fun initView() {
        // The empty view is shown until the first page's answer decides between it and the list.
        requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                RecyclerViewDivider(
                    getContext(), LinearLayoutManager.VERTICAL,
                    ConvertUtil.dp2px(1), resources.getColor(R.color.divider)
                )
            )
        // Item animations are turned off. Rows change only through notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    private fun setListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { refreshData() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { getAllComplaintList() }
    }

    /**
     * Clearing and notifying before the request keeps the adapter from binding rows that are about
     * to be replaced. pageNum 1 and canLoadMore true make the next call fetch page one.
     */
    private fun refreshData() {
        data.clear()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        canLoadMore = true
        complaintListBean.pageNum = 1
        getAllComplaintList()
    }

    private fun getAllComplaintList() {
        if (canLoadMore) {
            // The list type is set on every call. refreshData and load-more both go through here.
            complaintListBean.ctype = "s"
            HttpUtil.post(
                "https://api.example:8082/api/worker/front/complaint/list",
                complaintListBean.jsonString,
                object : HttpCallBack<ComplaintListResultBean>() {
                    override fun onStatusOk(result: ComplaintListResultBean) {
                        super.onStatusOk(result)
                        // Left before the answer came: the list is loaded again on the next resume.
                        view ?: return
                        // pageNum advances even when the page is empty. After the first successful
                        // page it is 2, which is what the check in alwaysPerform relies on.
                        complaintListBean.pageNum += 1
                        if (result.rows != null && result.rows!!.isNotEmpty()) {
                            data.addAll(result.rows!!)
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                                ?.notifyDataSetChanged()
                        }
                        // A null rows counts as 0. For example, with a pageSize of 10, a page of
                        // 10 rows keeps loading enabled, while a later page of 3 rows ends it.
                        if ((result.rows?.size ?: 0) < complaintListBean.pageSize) {
                            canLoadMore = false
                        }
                    }

                    // Runs after both success and failure, so the refresh and load-more indicators
                    // are always stopped.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        view ?: return
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        // True only while at most one page has loaded: pageNum is 1 after a failed
                        // first request and 2 after a successful one. Later pages leave the empty
                        // view and the badge unchanged.
                        if (complaintListBean.pageNum <= 2) {
                            if (data.size == 0) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility =
                                    View.VISIBLE
                                (activity as CreditActivity?)!!.changeBadge(0, false)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_nothing).visibility =
                                    View.GONE
                                // Holds the creation time of the newest complaint already
                                // recorded, or 0 if none has been stored yet.
                                val lastTime = SharePreferenceUtil.get(
                                    SharePreferenceKeys.MY_COMPLAINT_LAST_TIME,
                                    0L
                                ) as Long
                                // data[0] is taken as the newest complaint, so the comparison
                                // depends on the server's row order.
                                val createTime = DateUtil.getMilliseconds(
                                    data[0].createDate
                                )
                                if (lastTime < createTime) { // newest complaint is newer than the last one seen
                                    SharePreferenceUtil.put(
                                        SharePreferenceKeys.MY_COMPLAINT_LAST_TIME,
                                        createTime
                                    )
                                    // The newer time is stored whatever the status. The badge is
                                    // turned on only for a success status; for any other status,
                                    // changeBadge is not called at all.
                                    if (data[0].status == "success") {
                                        (activity as CreditActivity?)!!.changeBadge(0, true)
                                    }
                                } else {
                                    (activity as CreditActivity?)!!.changeBadge(0, false)
                                }
                            }
                        }
                    }
                })
        } else {
            // Once loading has ended, a pull or load-more gesture only stops the spinners, and no
            // request is sent.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    private val adapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_my_complaint, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Guards against binding a position that is no longer in data.
            if (data.size - 1 < position) {
                return
            }
            holder.itemView.findViewById<TextView>(R.id.tv_type).text =
                data[position].complaintTypeName
            holder.itemView.findViewById<TextView>(R.id.tv_reply).setOnClickListener(
                object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(v: View?) {
                        // The item is read from data when the click happens, not when the row is
                        // bound.
                        reply(data[position].id)
                    }
                }
            )
            holder.itemView.findViewById<TextView>(R.id.tv_complaint_name).text =
                data[position].companyName
            holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                data[position].programName
            holder.itemView.findViewById<TextView>(R.id.tv_date).text =
                DateUtil.convertDate(data[position].createDate, "M.d")
            // Statuses map to labels as follows. created, treated and any unknown value share the
            // blue style and label; fail gets the gray style and success the pink and red style.
            var content = "处理中"
            if ("created" == data[position].status || "treated" == data[position].status) {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(resources.getColor(R.color.fontBlue))
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setBackgroundResource(R.drawable.rectangle_blue_02_bg)
                content = "处理中"
            } else if ("fail" == data[position].status) {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(resources.getColor(R.color.fontGray))
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setBackgroundResource(R.drawable.rectangle_gray_02_bg)
                content = "已撤销"
            } else if ("success" == data[position].status) {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(resources.getColor(R.color.fontRed2))
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setBackgroundResource(R.drawable.rectangle_pink_bg_0)
                content = "投诉成立"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(resources.getColor(R.color.fontBlue))
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setBackgroundResource(R.drawable.rectangle_blue_02_bg)
                content = "处理中"
            }
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = content
            // This row shows complaintTypeName again, the same value as tv_type.
            holder.itemView.findViewById<TextView>(R.id.tv_complaint_content).text =
                data[position].complaintTypeName
            holder.itemView.findViewById<TextView>(R.id.tv_complaint_content_detail).text =
                data[position].content
            // Only the first reply is shown. A complaint with no reply shows none, also in a
            // recycled holder.
            if (!data[position].replyList.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tv_reply_detail).text =
                    data[position].replyList!![0].content
                holder.itemView.findViewById<TextView>(R.id.tv_reply_date).text = DateUtil.convertDate(
                    data[position].replyList!![0].createDate,
                    "M.d H:m"
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_reply_detail).text = ""
                holder.itemView.findViewById<TextView>(R.id.tv_reply_date).text = ""
            }
            holder.itemView.findViewById<TextView>(R.id.tv_detail)
                .setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(v: View?) {
                        val intent = Intent(activity, ComplaintMeDetailActivity::class.java)
                        intent.putExtra("myComplaint", true)
                        // The cast throws if the item is not Parcelable. ComplaintMeDetailActivity
                        // receives it together with the myComplaint flag.
                        intent.putExtra("complaintInfoItem", data[position] as Parcelable)
                        startActivity(intent)
                    }
                })
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    /**
     * 回复自己的投诉：输入回复内容，提交成功后重新加载列表，列表显示最新的回复
     */
    internal fun reply(id: Long) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_complaint_reply, null)
        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                val content = view.findViewById<InputView>(R.id.input_view_reply).content
                // Blank input shows a toast and leaves the dialog open, without sending a request.
                if (content.isNullOrBlank()) {
                    ToastUtil.showShort("请填写回复内容")
                    return
                }
                val replyComplaintBean = ReplyComplaintBean().apply {
                    complaintID = id
                    this.content = content
                }
                HttpUtil.post("https://api.example:8082/api/worker/front/complaint/reply", replyComplaintBean.jsonString,
                    object : HttpCallBack<Any>() {
                        // Only the success path dismisses the dialog. If the request fails, the
                        // dialog stays open with the text still entered.
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            DialogUtil.dismiss()
                            ToastUtil.showShort("已回复")
                            // If the fragment's view is gone, the reload is skipped. The next
                            // onResume reloads the list anyway.
                            this@MyComplaintFragment.view ?: return
                            refreshData()
                        }
                    })
            }
        })
        // Shown only after the submit listener is set, so the button works from its first tap.
        DialogUtil.showDialog(view)
    }
}

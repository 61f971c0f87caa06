/*
 * Shows a paged, pull-to-refresh list of ratings in a RecyclerView, fetched by POST from one of
 * two list endpoints chosen by isWorker. refresh resets paging, clears appraises and fetches page
 * one, while load-more calls getAppraises directly. getAppraises posts appraiseBean's JSON,
 * appends the returned rows and advances pageNum. The adapter reads appraises directly, so each
 * change to that list is followed by a notify call. One row is expanded at a time, tracked by
 * selectPosition and each item's selected flag, and after each reply the empty view and the host
 * activity's middle view are switched on whether any rows are held.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * isWorker is a var because onCreateView overwrites it from the arguments bundle, so the endpoint
 * is picked from the value stored there.
 */
class AppraiseMeFragment(private var isWorker: Boolean = false) : BaseFragment() {

    private var rootView: View? = null
    /**
     * Index of the expanded row. The expand click clears selected at this index before moving it,
     * and refresh resets it to 0 to match the first row of a fresh load being expanded.
     */
    private var selectPosition = 0

    /**
     * Set false at the start of each successful reply and back to true only when a full page came
     * back; while false, getAppraises sends nothing and just closes the spinners.
     */
    private var canLoadMore = true
    /**
     * Request body: its pageNum, pageSize and rateType are serialised through jsonString for every
     * POST, so changing these fields changes the next request.
     */
    private val appraiseBean = AppraiseBean()
    /**
     * Backing list for the adapter; rows accumulate across pages until refresh clears it.
     */
    val appraises = ArrayList<AppraiseMonitorResultBean>()

    /**
     * Putting the flag into arguments lets onCreateView read it back from there, since Android
     * restores arguments when it recreates a fragment.
     */
    init {
        arguments = Bundle().apply { putBoolean("isWorker", isWorker) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isWorker = requireArguments().getBoolean("isWorker")
        rootView = inflater.inflate(R.layout.fragment_appraise_me, container, false)

        // Set once here; neither refresh nor paging changes it.
        appraiseBean.rateType = "c"

        initView()

        setListeners()

        // Runs after initView so the adapter already exists when the reply calls
        // notifyDataSetChanged.
        refresh()

        return rootView
    }

    private fun initView() {
        // Adds 10 dp of vertical spacing between items.
        rootView?.findViewById<RecyclerView>(R.id.rv_appraise_me)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                0,
                0
            )
        )
        rootView?.findViewById<RecyclerView>(R.id.rv_appraise_me)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(
                            R.layout.item_appraise_monitor, parent, false
                        )
                    ) {}
                }

                // Each bind looks up appraises by position, so the list and getItemCount must stay
                // in step.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Glide.with(this@AppraiseMeFragment).load(appraises[position].companyAvatar)
                        .error(R.mipmap.img_enterprise_touxiang).into(
                            holder.itemView.findViewById<ImageView>(R.id.iv_head_portrait)
                        )
                    holder.itemView.findViewById<TextView>(R.id.tv_project_title).text =
                        appraises[position].programName
                    holder.itemView.findViewById<TextView>(R.id.tv_company_name).text =
                        appraises[position].companyName
                    holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01)
                        .setRating(appraises[position].leaderValue)
                    holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02)
                        .setRating(appraises[position].executValue)
                    holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03)
                        .setRating(appraises[position].cooperateValue)
                    holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_04)
                        .setRating(appraises[position].serviceValue)
                    holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_05)
                        .setRating(appraises[position].construcValue)
                    holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).text =
                        appraises[position].content
                    holder.itemView.findViewById<TextView>(R.id.tv_score).text =
                        appraises[position].rate.toString()
                    // Expanded rows show the ratings, content and score and hide the expand icon;
                    // collapsed rows do the reverse, using INVISIBLE for the score so its space in
                    // the layout is kept.
                    if (appraises[position].selected) {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tv_score).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility =
                            View.GONE
                        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tv_score).visibility =
                            View.INVISIBLE
                    }
                    // Moves the expansion to this row. Example: with row 0 expanded, tapping row 3
                    // marks 3 selected, clears 0, redraws both rows and stores 3 as
                    // selectPosition.
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).setOnClickListener(object:CustomOnClickListener<Any>(){
                        override fun onCustomClick(view:View) {
                            appraises[position].selected = true
                            appraises[selectPosition].selected = false
                            notifyItemChanged(selectPosition)
                            notifyItemChanged(position)
                            selectPosition = position
                        }

                    })
                    // The label's current text is the toggle state: if it equals the first text,
                    // the content grows to 100 lines and the label switches to the second text;
                    // otherwise it shrinks back to one line.
                    holder.itemView.findViewById<TextView>(R.id.tv_expansion).setOnClickListener(object:CustomOnClickListener<Any>(){
                        override fun onCustomClick(view:View) {
                            if ("展开" == holder.itemView.findViewById<TextView>(R.id.tv_expansion).text) {
                                holder.itemView.findViewById<TextView>(R.id.tv_expansion).text =
                                    "折叠"
                                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines =
                                    100
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tv_expansion).text =
                                    "展开"
                                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines =
                                    1
                            }
                        }

                    })

                }

                override fun getItemCount(): Int {
                    return appraises.size
                }
            }
    }

    /**
     * Both gestures end in getAppraises. Load-more continues from the current pageNum, while
     * pull-to-refresh first restarts from page one.
     */
    private fun setListeners() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)
            ?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getAppraises()
                }
            })
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh()
                }
            })
    }

    /**
     * When the last page was short, no request is sent, but both spinners are still finished so
     * the layout does not stay loading.
     */
    private fun getAppraises() {
        if (canLoadMore) {
            HttpUtil.post(
                if (isWorker) {
                    "https://api.example:8082/api/worker/front/workerrate/list"
                } else {
                    "https://api.example:8082/api/worker/front/rate/list"
                },
                appraiseBean.jsonString,
                object : HttpCallBack<PagingResultBean<AppraiseMonitorResultBean>>() {
                    // Example with pageSize 10: a reply of 10 rows keeps canLoadMore true and the
                    // next call asks for the following page; a reply of 4 rows, or a null body,
                    // leaves it false.
                    override fun onStatusOk(t: PagingResultBean<AppraiseMonitorResultBean>?) {
                        super.onStatusOk(t)
                        canLoadMore = false
                        // pageNum advances on every successful reply, even one with no rows.
                        appraiseBean.pageNum++
                        if (t != null) {
                            if ((t.rows?.size ?: 0) >= appraiseBean.pageSize) {
                                canLoadMore = true
                            }
                        }
                        val rows = t?.rows
                        if (rows != null) {
                            appraises.addAll(rows)
                            // The sizes match only when the list was empty before this page, so
                            // the first row of a fresh load is expanded, matching selectPosition
                            // 0.
                            if (rows.isNotEmpty() && appraises.size == rows.size) {
                                appraises[0].selected = true
                            }
                            rootView?.findViewById<RecyclerView>(R.id.rv_appraise_me)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    // Closes both spinners, then chooses between the empty view and the list from
                    // the total rows held, so rows kept from earlier pages still count.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMore()
                        stopRefresh()
                        if (appraises.size == 0) {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)?.visibility = View.INVISIBLE
                            // The middle view belongs to the host activity, so it is only switched
                            // when the fragment sits in a MonitorAppraiseActivity.
                            if (activity is MonitorAppraiseActivity) {
                                (activity as MonitorAppraiseActivity).hideMiddleView()
                            }
                        } else {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.INVISIBLE
                            rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)?.visibility = View.VISIBLE
                            if (activity is MonitorAppraiseActivity) {
                                (activity as MonitorAppraiseActivity).showMiddleView()
                            }
                        }
                    }
                }
            )
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    /**
     * Finishes the load-more spinner.
     */
    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)
            ?.finishLoadMore()
    }

    /**
     * Finishes the pull-to-refresh spinner.
     */
    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.srl_appraise_me)
            ?.finishRefresh()
    }

    /**
     * canLoadMore must be true here or getAppraises would skip the request. Example: after three
     * full pages pageNum is 4, and this sets it back to 1.
     */
    private fun refresh() {
        canLoadMore = true
        appraiseBean.pageNum = 1
        appraises.clear()
        selectPosition = 0
        // The list is cleared and the adapter notified before the request, so it never binds old
        // indices while the reply is pending.
        rootView?.findViewById<RecyclerView>(R.id.rv_appraise_me)?.adapter?.notifyDataSetChanged()
        getAppraises()
    }
}

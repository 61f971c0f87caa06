/*
 * Shows a paged, pull-to-refresh list of one worker's appraisals, fetched by POST and appended to
 * an in-memory list that the RecyclerView adapter reads directly. onCreateView reads the
 * constructor values back from the arguments bundle, builds the adapter, hooks up refresh and
 * load-more, then starts a refresh. refresh resets the page counter, flag and list before calling
 * getWorkerAppraises, which requests the page held in workerAppraisesBean and advances it after
 * each successful response. canLoadMore stays true only while the last page came back full, so a
 * short page stops further requests until the next refresh.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkerAppraisesBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerAppraiseResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The values
 * passed here are also stored in the arguments bundle in init.
 */
class WorkerAppraisesFragment(isMine: Boolean = false, workerID: Long = 0) : BaseFragment() {
    private var rootView: View? = null
    /**
     * Request body for every call. It holds isMine, workerID, pageNum and pageSize, and is
     * serialized through jsonString on each request, so changes to pageNum take effect on the next
     * call.
     */
    val workerAppraisesBean = WorkerAppraisesBean().apply {
        this.isMine = isMine
        this.workerID = workerID
    }

    init {
        // These keys must match the reads in onCreateView, which take the bundle values over the
        // ones set on the bean above.
        arguments = Bundle().apply { putBoolean("isMine", isMine); putLong("workerID", workerID) }
    }
    /**
     * Cleared after a short or empty page and set back to true only by refresh or by a full page.
     */
    private var canLoadMore = true
    /**
     * Backing store for the adapter. It is emptied only in refresh and grows by one page on each
     * successful response.
     */
    val allWorkerAppraises = ArrayList<WorkerAppraiseResultBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_worker_appraises, container, false)
        // Reloads isMine and workerID from the bundle, so the bean matches the saved arguments
        // before any request is built.
        workerAppraisesBean.isMine = requireArguments().getBoolean("isMine")
        workerAppraisesBean.workerID = requireArguments().getLong("workerID")
        initView()
        setListeners()
        // Runs after initView so that notifyDataSetChanged in refresh reaches an adapter that
        // already exists.
        refresh()
        return rootView
    }

    private fun initView() {
        rootView?.run {
            findViewById<RecyclerView>(R.id.rv_worker_appraises)?.run {
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        return object : RecyclerView.ViewHolder(
                            LayoutInflater.from(this@WorkerAppraisesFragment.context).inflate(
                                R.layout.item_worker_appraise,
                                parent, false
                            )
                        ) {}
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        // For the user's own appraisals the project name gets a date range in
                        // full-width parentheses, for example "Name（3.05-4.12）" with the "M.dd"
                        // pattern.
                        if (workerAppraisesBean.isMine) {
                            holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                                allWorkerAppraises[position].programName + "（${
                                    DateUtil.convertDate(
                                        allWorkerAppraises[position].programIntoDate,
                                        "M.dd"
                                    )
                                }-${
                                    DateUtil.convertDate(
                                        allWorkerAppraises[position].programFinishDate,
                                        "M.dd"
                                    )
                                }）"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                                allWorkerAppraises[position].programName
                        }
                        holder.itemView.findViewById<TextView>(R.id.tv_rate).text =
                            allWorkerAppraises[position].rate.toString()
                        // Rows are recycled, so old category chips must be removed first or they
                        // would pile up under the new row's chips.
                        holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                            .removeAllViews()
                        // Categories arrive as one comma-separated string. "a,b" yields two chips,
                        // and a null value leaves the row with no chips.
                        allWorkerAppraises[position].workerCatalogNames?.split(",")?.forEach {
                            val view = LayoutInflater.from(this@WorkerAppraisesFragment.context).inflate(
                                R.layout.item_work_category_invite,
                                null
                            )
                            view.findViewById<TextView>(R.id.tv_work_category).text = it
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                                .addView(view)
                        }
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_service).setRating(
                            allWorkerAppraises[position].serviceValue
                        )
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency).setRating(
                            allWorkerAppraises[position].efficValue
                        )
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperate).setRating(
                            allWorkerAppraises[position].cooperateValue
                        )
                        holder.itemView.findViewById<TextView>(R.id.tv_content).text =
                            allWorkerAppraises[position].content
                    }

                    override fun getItemCount(): Int {
                        return allWorkerAppraises.size
                    }
                }
            }
        }
    }

    private fun setListeners() {
        rootView?.run {
            findViewById<SmartRefreshLayout>(R.id.srl_worker_appraises)?.run {
                setOnRefreshListener {
                    refresh()
                }
            }
        }

        rootView?.run {
            findViewById<SmartRefreshLayout>(R.id.srl_worker_appraises)?.run {
                setOnLoadMoreListener {
                    getWorkerAppraises()
                }
            }
        }
    }

    private fun getWorkerAppraises() {
        // A workerID of 0 (the constructor default) sends no request. It only stops both spinners
        // and leaves the list and the no-data view untouched.
        if (workerAppraisesBean.workerID == 0L) {
            stopLoadMore()
            stopRefresh()
            return
        }
        // With no more pages, the spinners are still stopped so the pull gesture does not hang in
        // its loading state.
        if (canLoadMore) {
            HttpUtil.post(
                "https://capi.example:8082/api/worker/front/workerrate/listbyid",
                workerAppraisesBean.jsonString,
                object : HttpCallBack<PagingResultBean<WorkerAppraiseResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<WorkerAppraiseResultBean>?) {
                        super.onStatusOk(t)
                        // Set to false first and turned back on only for a full page. With a
                        // pageSize of 10, 10 rows keep paging on and 7 rows turn it off, and a
                        // null result or null rows also leave it off.
                        canLoadMore = false
                        // Advanced before the rows are checked, so even an empty or null page
                        // moves the next request forward.
                        workerAppraisesBean.pageNum++
                        t?.run {
                            rows?.run {
                                // A full page means there may be more to load
                                if (size >= workerAppraisesBean.pageSize) {
                                    canLoadMore = true
                                }
                                allWorkerAppraises.addAll(this)
                                rootView?.run {
                                    findViewById<RecyclerView>(R.id.rv_worker_appraises)?.run {
                                        adapter?.run {
                                            notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Either a refresh or a load-more may have started this request, so both
                    // indicators are stopped. The empty view is then shown or hidden from the list
                    // size after the page is merged.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMore()
                        stopRefresh()
                        if (allWorkerAppraises.size > 0) {
                            rootView?.run {
                                findViewById<LinearLayout>(R.id.ll_no_data)?.run {
                                    // INVISIBLE hides the placeholder but keeps its space in the
                                    // layout.
                                    visibility = View.INVISIBLE
                                }
                            }
                        } else {
                            rootView?.run {
                                findViewById<LinearLayout>(R.id.ll_no_data)?.run {
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                })
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        rootView?.run {
            findViewById<SmartRefreshLayout>(R.id.srl_worker_appraises)?.run {
                finishLoadMore()
            }
        }
    }

    private fun stopRefresh() {
        rootView?.run {
            findViewById<SmartRefreshLayout>(R.id.srl_worker_appraises)?.run {
                finishRefresh()
            }
        }
    }

    private fun refresh() {
        // The reset happens before the request so that the request built from workerAppraisesBean
        // asks for page 1 and the old rows disappear at once.
        canLoadMore = true
        workerAppraisesBean.pageNum = 1
        allWorkerAppraises.clear()
        rootView?.run {
            findViewById<RecyclerView>(R.id.rv_worker_appraises)?.run {
                adapter?.run {
                    notifyDataSetChanged()
                }
            }
        }
        getWorkerAppraises()
    }
}

/*
 * Lists a project's team members so each can be rated on three star bars plus a text, or shows
 * ratings already saved, read-only. The project bean is kept in the fragment arguments and read
 * back in onCreateView. onCreateView then prepares the submit payload, builds the adapter and
 * button listener, and loads either saved ratings (flag "y") or team members. The visibility of
 * the submit TextView acts as the mode switch: while it is visible the adapter counts allWorkers
 * and allows editing, and once hidden it counts allRates. Star and text changes are written into
 * one RateWorkerBean per worker, and those beans are what the button posts.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.CheckPostStatusListener
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.RateWorkersBean
import com.pelriren.xinjianggong.monitor.beans.WorkerRateBean
import com.pelriren.xinjianggong.monitor.beans.WorkersInTeamBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerRateResultBean

/**
 * projectInfo may be null when the fragment is constructed, but onCreateView applies !! to its id.
 * The loaders also apply !! to teamID or workerID, so a null bean or a null id among these throws
 * instead of showing an empty list.
 */
class RateWorkersFragment(private var projectInfo: ProjectInfoResultBean? = null) : BaseFragment() {

    /**
     * Set in onCreateView; every view lookup below goes through ?., so calling these before
     * inflation does nothing.
     */
    var rootView: View? = null

    /**
     * Filled by getAllWorkers, in the same loop that appends rate beans, so index i here and index
     * i in rateWorkersBean.rateArray.data refer to the same worker.
     */
    var allWorkers = arrayListOf<WorkerInfoResultBean>()

    /**
     * Serialized through jsonString on submit; its rateArray is created in onCreateView before any
     * load, so the loaders and the adapter can use !! on it.
     */
    var rateWorkersBean = RateWorkersBean()

    /**
     * Saved ratings from getAllRates; while this list is non-empty, onBindViewHolder shows these
     * entries in preference to allWorkers.
     */
    var allRates = arrayListOf<WorkerRateResultBean>()

    init {
        // The bean goes into the arguments so that onCreateView reads it from the Bundle rather
        // than relying on the constructor field.
        arguments = Bundle().apply { putSerializable("projectInfo", projectInfo) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_rate_workers, container, false)
        projectInfo = requireArguments().getSerializable("projectInfo") as ProjectInfoResultBean?

        rateWorkersBean.rateArray = RateWorkersBean.RateArray()
        // The payload carries the project id once, while per-worker entries go into data.
        rateWorkersBean.rateArray!!.programID = projectInfo?.id!!
        // Starts empty; getAllWorkers appends one entry per worker, and the adapter indexes it by
        // list position.
        rateWorkersBean.rateArray!!.data = arrayListOf()

        // initView must run before either loader, because their notifyDataSetChanged calls reach
        // the adapter set here, and because hiding the button decides what getItemCount counts.
        initView()

        setListeners()

        // Only the exact string "y" selects the read-only path; any other value, null included,
        // loads the team members for rating.
        if (projectInfo?.workerTeamRateFlag == "y") {
            getAllRates()
        } else {
            getAllWorkers()
        }

        return rootView
    }

    private fun initView() {
        // Hiding the button here puts the adapter in read-only mode from the start, so
        // getItemCount returns allRates.size.
        if (projectInfo?.workerTeamRateFlag == "y") {
            rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility = View.GONE
        }

        // Adds a vertical spacing of 10 dp (converted to pixels) between rating cards.
        rootView?.findViewById<RecyclerView>(R.id.rv_rate)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                RecyclerView.VERTICAL,
                ConvertUtil.dp2px(10),
                0,
                0
            )
        )

        // A single view type is used; the adapter holds no data of its own and reads the
        // fragment's lists on every bind and count.
        rootView?.findViewById<RecyclerView>(R.id.rv_rate)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    return object :
                        RecyclerView.ViewHolder(
                            LayoutInflater.from(context).inflate(
                                R.layout.item_rate_work,
                                parent,
                                false
                            )
                        ) {
                    }
                }

                // The allRates branch is tested first. Example: after a submit, allWorkers holds 3
                // workers and getAllRates adds 3 rates, so all 3 rows show the saved read-only
                // values instead of the editable beans.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    //显示工人评价
                    if (allRates.size > 0) {
                        // Glide tied to this fragment stops the load with its lifecycle; if the
                        // avatar fails to load, the default head image is shown.
                        Glide.with(this@RateWorkersFragment)
                            .load(allRates[position].workerAvatar)
                            .error(R.mipmap.img_touxiang).into(
                                holder.itemView.findViewById<ImageView>(
                                    R.id.iv_worker_head_portrait
                                )
                            )

                        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                            allRates[position].workerName

                        //停止显示所有工种
                        for (i in 0 until holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories).childCount) {
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                                .getChildAt(i).visibility = View.GONE
                        }

                        var categories: List<String>? = null

                        if (allRates[position].workerCatalogNames != null) {
                            // Example: "A,B" becomes ["A","B"], which fills the children tagged
                            // "0" and "1".
                            categories = allRates[position].workerCatalogNames!!.split(",")
                        }

                        if (categories != null) {
                            for (i in categories.indices) {
                                val textView =
                                    holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                                        .findViewWithTag<TextView>("$i")
                                // Categories beyond the number of tagged children find no view and
                                // are skipped, so at most that many are shown.
                                if (textView != null) {
                                    textView.text = categories[i]
                                    textView.visibility = View.VISIBLE
                                }
                            }
                        }

                        // Saved ratings are display-only, so all three bars ignore touches and the
                        // text box is disabled.
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_quality)
                            .setTouchAble(false)
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency)
                            .setTouchAble(false)
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)
                            .setTouchAble(false)

                        holder.itemView.findViewById<InputView>(R.id.content).isEnabled = false

                        //（评价）服务质量
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_quality)
                            .rating = allRates[position].serviceValue

                        //（评价）工作效率
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency)
                            .rating = allRates[position].efficValue

                        //（评价）合作态度
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)
                            .rating = allRates[position].cooperateValue

                        // Shows the saved values for this row; nothing here writes back into
                        // rateWorkersBean.
                        holder.itemView.findViewById<InputView>(R.id.content).content =
                            allRates[position].content
                    } else if (allWorkers.size > 0) {
                        Glide.with(this@RateWorkersFragment)
                            .load(allWorkers[position].workerAvatar)
                            .error(R.mipmap.img_touxiang).into(
                                holder.itemView.findViewById<ImageView>(
                                    R.id.iv_worker_head_portrait
                                )
                            )

                        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                            allWorkers[position].workerName

                        //停止显示所有工种
                        for (i in 0 until holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories).childCount) {
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                                .getChildAt(i).visibility = View.GONE
                        }

                        var categories: List<String>? = null

                        //显示本组工人的所有工种
                        if (allWorkers[position].workerCatalogNames != null) {
                            // A null workerCatalogNames leaves categories null, so all chips stay
                            // hidden for that worker.
                            categories = allWorkers[position].workerCatalogNames!!.split(",")
                        }

                        if (categories != null) {
                            for (i in categories.indices) {
                                val textView =
                                    holder.itemView.findViewById<FlexboxLayout>(R.id.fl_categories)
                                        .findViewWithTag<TextView>("$i")
                                if (textView != null) {
                                    textView.text = categories[i]
                                    textView.visibility = View.VISIBLE
                                }
                            }
                        }

                        // Bars accept touches only while the submit button is visible; once it is
                        // hidden after a submit, the rows become read-only on their next bind.
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_quality)
                            .setTouchAble(rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility == View.VISIBLE)
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency)
                            .setTouchAble(rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility == View.VISIBLE)
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)
                            .setTouchAble(rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility == View.VISIBLE)

                        holder.itemView.findViewById<InputView>(R.id.content).isEnabled =
                            rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility == View.VISIBLE

                        // The bars and the box show what will be sent for this worker, the
                        // untouched 5-star defaults included.
                        val rate = rateWorkersBean.rateArray!!.data!![position]
                        // The bar values come from the bean rather than from the view, so a
                        // recycled row shows this worker's stars and not those of the worker it
                        // was last bound to.
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_quality).rating = rate.serviceValue
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency).rating = rate.efficValue
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation).rating = rate.cooperateValue

                        //评价内容
                        val contentView = holder.itemView.findViewById<InputView>(R.id.content)
                        // The listener is replaced on every bind, so a recycled box writes into
                        // the bean of its current worker. onConfirm copies the typed text, and
                        // onCancel clears the text to null.
                        contentView.checkPostStatusListener = object : CheckPostStatusListener {
                            override fun onConfirm() {
                                rate.content = contentView.content
                            }

                            override fun onCancel() {
                                rate.content = null
                            }
                        }
                        // The stored text is set after the listener is attached, so a
                        // scrolled-back row shows what was confirmed earlier.
                        contentView.content = rate.content

                        //（评价）服务质量
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_quality)
                            .setmOnStarChangeListener(object :
                                CustomAnimRatingBar.onStarChangedListener {
                                override fun onStarChange(
                                    ratingBar: CustomAnimRatingBar,
                                    curStar: Float
                                ) {
                                    // position is captured at bind time; because each bind sets a
                                    // new listener, a recycled bar always writes to the index it
                                    // is currently showing.
                                    rateWorkersBean.rateArray!!.data!![position].serviceValue =
                                        curStar
                                }

                            })

                        //（评价）工作效率
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency)
                            .setmOnStarChangeListener(object :
                                CustomAnimRatingBar.onStarChangedListener {
                                override fun onStarChange(
                                    ratingBar: CustomAnimRatingBar,
                                    curStar: Float
                                ) {
                                    // Same pattern as the quality bar: the efficiency stars go
                                    // straight into the bean that the submit serializes.
                                    rateWorkersBean.rateArray!!.data!![position].efficValue =
                                        curStar
                                }

                            })

                        //（评价）合作态度
                        holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)
                            .setmOnStarChangeListener(object :
                                CustomAnimRatingBar.onStarChangedListener {
                                override fun onStarChange(
                                    ratingBar: CustomAnimRatingBar,
                                    curStar: Float
                                ) {
                                    // Same pattern for cooperation; nothing here is sent until the
                                    // button is clicked.
                                    rateWorkersBean.rateArray!!.data!![position].cooperateValue =
                                        curStar
                                }

                            })
                    }
                }

                override fun getItemCount(): Int {
                    // Editing mode counts workers and read-only mode counts saved rates, so the
                    // count follows the button's visibility and not the list that onBindViewHolder
                    // picks.
                    if (rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility == View.VISIBLE) {
                        return allWorkers.size
                    } else {
                        return allRates.size
                    }
                }

            }
    }

    private fun setListeners() {
        //提交评价
        rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                // Posts the whole payload, including every worker's bean whether or not it was
                // touched.
                HttpUtil.post(
                    "https://api.example:8082/api/worker/front/workerrate/addRateBatch",
                    rateWorkersBean.jsonString,
                    object : HttpCallBack<Any>() {
                        // On success, no response body is read; only the status decides that the
                        // ratings were stored.
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            ToastUtil.showMiddleToast("已评价工人")
                            // Hiding the button ends edit mode and also changes getItemCount to
                            // count allRates, which are loaded now to show the ratings just sent.
                            rootView?.findViewById<TextView>(R.id.tv_rate_workers)?.visibility =
                                View.GONE
                            // At this point allRates is still empty when the flag was not "y", so
                            // the list shows no rows until the rates arrive.
                            rootView?.findViewById<RecyclerView>(R.id.rv_rate)?.adapter?.notifyDataSetChanged()
                            // getAllRates appends to allRates and notifies the adapter again,
                            // which fills the list with the saved ratings.
                            getAllRates()
                        }

                    })
            }

        })
    }

    private fun getAllWorkers() {
        // A progress dialog is shown before the request is posted.
        MyProgressDialog.showMessage("")
        val bean = WorkersInTeamBean()
        // All members are requested in one page of up to 10000 rows; no further pages are fetched.
        bean.pageSize = 10000
        bean.searchType = "all"
        // The team comes from the project bean; a null teamID throws here before any request is
        // sent.
        bean.teamID = projectInfo?.teamID!!
        HttpUtil.post("https://api.example:8082/api/worker/front/workerteam/member/list", bean.jsonString,
            object : HttpCallBack<PagingResultBean<WorkerInfoResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<WorkerInfoResultBean>?) {
                    super.onStatusOk(t)
                    val workers = t?.rows
                    // A null rows list leaves both allWorkers and the payload unchanged, so the
                    // list stays empty.
                    if (workers != null) {
                        allWorkers.addAll(workers)
                        // The loop walks the whole allWorkers list after addAll, keeping data the
                        // same length and order as allWorkers, which the adapter relies on when it
                        // indexes data by position.
                        for (i in 0 until allWorkers.size) {
                            val rateWorkerBean = RateWorkersBean.RateArray.RateWorkerBean()
                            rateWorkerBean.workerID = allWorkers[i].workerID
                            rateWorkersBean.rateArray!!.data!!.add(rateWorkerBean)
                        }

                        // Refreshes the list so getItemCount, still in editing mode, now returns
                        // the number of workers.
                        rootView?.findViewById<RecyclerView>(R.id.rv_rate)?.adapter?.notifyDataSetChanged()
                    }
                }

            })
    }

    private fun getAllRates() {
        MyProgressDialog.showMessage("")
        val bean = WorkerRateBean()
        // Saved ratings are looked up by project id and the workerID of the project bean, which is
        // sent as workerLeaderID; either being null throws.
        bean.programID = projectInfo?.id!!
        bean.workerLeaderID = projectInfo?.workerID!!
        HttpUtil.post("https://api.example:8082/api/worker/front/workerrate/listbyworkerleaderid", bean.jsonString,
            object : HttpCallBack<PagingResultBean<WorkerRateResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<WorkerRateResultBean>?) {
                    super.onStatusOk(t)
                    val rates = t?.rows
                    if (rates != null) {
                        // The rows are appended, not swapped in; once allRates is non-empty, every
                        // row binds the read-only rate branch.
                        allRates.addAll(rates)
                        rootView?.findViewById<RecyclerView>(R.id.rv_rate)?.adapter?.notifyDataSetChanged()
                    }
                }

            })
    }

}

/*
 * Shows a paged list of workers who have cooperated with one team, and lets the team leader invite
 * a worker, open the worker's card or phone them. onCreateView reads the team id and team detail
 * back from the arguments, connects pull-to-refresh to refresh and load-more to
 * getCooperateWorkers, and then loads page one. These paths share getCooperateWorkersBean (team id
 * and page number), canLoadMore and the workers list, which the inline adapter reads by position.
 * getItemViewType turns each worker's role and status letters into one of seven row types, and
 * onCreateViewHolder sets that row's labels and visible controls. When the invite screen returns
 * RESULT_OK, the list reloads from page one.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.InviteDetailActivity
import com.pelriren.xinjianggong.monitor.activity.WorkerCardInfoActivity
import com.pelriren.xinjianggong.monitor.beans.GetCooperateWorkersBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TeamDetailResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The constructor values are copied into the request bean and into the arguments Bundle, and
 * onCreateView reads them back from there. A team id of 0 is the default when none is passed.
 */
class CooperateWorkersFragment(
    teamID: Long = 0,
    var teamDetailResultBean: TeamDetailResultBean? = null
) :
    BaseFragment() {
    private var rootView: View? = null
    /**
     * Decides whether load-more may send another request. Each response clears it, and only a full
     * page sets it again. refresh sets it back to true.
     */
    private var canLoadMore = true
    /**
     * Serves as the request body through its jsonString. It carries the team id and the page
     * number, which is bumped after each successful response, so it is the paging cursor as well
     * as the query.
     */
    var getCooperateWorkersBean = GetCooperateWorkersBean()
    /**
     * Backing list for the adapter, so adapter positions are indexes into it. Each page is
     * appended in arrival order, and only refresh empties it.
     */
    val workers = ArrayList<MonitorLoginResultBean>()

    init {
        getCooperateWorkersBean.teamID = teamID
        // Stores the team id and team detail as arguments so that onCreateView can restore them
        // from the Bundle instead of relying on the constructor fields. The team detail must be
        // Serializable to go into the Bundle.
        arguments = Bundle().apply { putLong("teamID", teamID); putSerializable("teamDetail", teamDetailResultBean) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Overwrites the value set in init with the one kept in arguments. getSerializable can
        // return null, so the cast is to a nullable type and teamDetailResultBean may stay null.
        getCooperateWorkersBean.teamID = requireArguments().getLong("teamID")
        teamDetailResultBean = requireArguments().getSerializable("teamDetail") as TeamDetailResultBean?
        rootView =
            inflater.inflate(R.layout.fragment_cooperate_workers, container, false)
        // The adapter must be attached before refresh runs, because refresh and the page callback
        // notify it through the RecyclerView. Without an adapter those notifications would do
        // nothing.
        initView()
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener { refresh() }
        // Load-more fetches the next page number without clearing the list, so new rows are
        // appended to the ones already shown.
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener { getCooperateWorkers() }
        // The first load goes through refresh, so the page is 1, canLoadMore is true and the list
        // is empty before the request is sent.
        refresh()
        return rootView!!
    }

    /**
     * Sets up the divider and an anonymous adapter bound to workers. All row appearance depends on
     * the view type that getItemViewType computes from the worker fields.
     */
    private fun initView() {
        // Adds a white 10dp vertical gap between rows.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                Color.WHITE,
                0
            )
        )
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // The row-type codes start at 1. getItemViewType returns 0 for status combinations
                // it does not match, and none of the branches below handles that value.
                private val VIEW_TYPE_WAITING = 1//待工中
                private val VIEW_TYPE_WAITING_BUT_REFUSE = 2//待工中，工人已拒绝邀请
                private val VIEW_TYPE_INVITING = 3//已邀请
                private val VIEW_TYPE_RESTING = 4//休息中
                private val VIEW_TYPE_WORKING_IN_SELF_TEAM = 5//工作中，已加入本班组
                private val VIEW_TYPE_WORKING_IN_OTHER_TEAM = 6//工作中，在其他班组
                private val VIEW_TYPE_MONITOR = 7//班组长

                // Everything that depends only on the row type is set here, once per holder: the
                // status label and its colours, and which of the category chips, status note,
                // invite button, leader badge and score views are visible. Per-worker data is
                // filled in later, in onBindViewHolder.
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    val holder = object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_invite_worker, parent, false)
                    ) {}
                    // The view type is kept in the view's tag so that onBindViewHolder can pick
                    // the placeholder avatar without recomputing the type.
                    holder.itemView.tag = viewType
                    val itemView = holder.itemView
                    // A waiting worker is the only case that shows the invite button, and it also
                    // shows the category chips and the score.
                    if (viewType == VIEW_TYPE_WAITING) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "待工中"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontBlue))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgBlueLight)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                    } else if (viewType == VIEW_TYPE_WAITING_BUT_REFUSE) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "待工中"
                        itemView.findViewById<TextView>(R.id.tv_worker_status).text =
                            "工人已拒绝您的班组邀请，暂无法重复邀请"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontBlue))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgBlueLight)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                    } else if (viewType == VIEW_TYPE_INVITING) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "已邀请"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontBlue))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgBlueLight)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                    } else if (viewType == VIEW_TYPE_RESTING) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "休息中"
                        itemView.findViewById<TextView>(R.id.tv_worker_status).text =
                            "该工人目前正在休息中，暂无法邀请"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontGray9B))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgGrayF9F9F9)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                    } else if (viewType == VIEW_TYPE_WORKING_IN_SELF_TEAM) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "工作中"
                        itemView.findViewById<TextView>(R.id.tv_worker_status).text =
                            "工人已加入您的班组"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontGray9B))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgGrayF9F9F9)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                    } else if (viewType == VIEW_TYPE_WORKING_IN_OTHER_TEAM) {
                        itemView.findViewById<TextView>(R.id.tv_working_status).text = "工作中"
                        itemView.findViewById<TextView>(R.id.tv_worker_status).text =
                            "工人已在其他班组工作中，暂无法邀请"
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setTextColor(resources.getColor(R.color.fontGray9B))
                        itemView.findViewById<TextView>(R.id.tv_working_status)
                            .setBackgroundResource(R.color.bgGrayF9F9F9)
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                    } else if (viewType == VIEW_TYPE_MONITOR) {
                        itemView.findViewById<TextView>(R.id.tv_worker_status).text =
                            "班组长无法应工，请联系对方确认身份"
                        itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_working_status).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                    }
                    return holder
                }

                // Fills in per-worker data: the avatar, the name, the location, the category
                // chips, the click actions and the score. The click listeners use the position
                // captured at bind time to look up the worker.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val itemView = holder.itemView
                    // The tag holds the boxed view type set in onCreateViewHolder, so this
                    // equality check picks the leader placeholder image for leader rows.
                    if (itemView.tag == VIEW_TYPE_MONITOR) {
                        Glide.with(this@CooperateWorkersFragment)
                            .load(workers[position].avatar)
                            .error(R.mipmap.icon_monitor_head_logo)
                            .into(itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                    } else {
                        Glide.with(this@CooperateWorkersFragment)
                            .load(workers[position].avatar)
                            .error(R.mipmap.icon_worker_head_logo)
                            .into(itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                    }
                    // Falls back to nickName when realName is empty. For example, a worker with
                    // realName "" and a nickName shows the nickName.
                    if (StringUtil.isEmpty(workers[position].realName)) {
                        itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                            workers[position].nickName
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_worker_name).text =
                            workers[position].realName
                    }
                    itemView.findViewById<TextView>(R.id.tv_address).text =
                        workers[position].cardLocation
                    // Held views are reused for other positions, so the chips left by an earlier
                    // worker must be cleared before new ones are added.
                    itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories)
                        .removeAllViews()
                    // Splitting a non-null string never gives an empty list, so an empty string
                    // still adds one chip with blank text. Only a null field adds no chips. "a,b"
                    // gives two chips.
                    workers[position].cardWorkerCatalogNames?.split(",")?.let {
                        if (it.isNotEmpty()) {
                            for (name in it) {
                                val view = LayoutInflater.from(context)
                                    .inflate(R.layout.item_work_category_invite, null)
                                view.findViewById<TextView>(R.id.tv_work_category).text =
                                    name
                                itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories)
                                    .addView(view)
                            }
                        }
                    }
                    itemView.findViewById<TextView>(R.id.tv_invite)
                        .setOnClickListener(object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View?) {
                                // Calling equals on the literal treats null fields as not "y".
                                // Both verifyStatus and cardFlag must be "y" before the invite
                                // screen opens. Otherwise only a toast is shown.
                                if (!"y".equals(workers[position].verifyStatus)
                                    || !"y".equals(workers[position].cardFlag)
                                ) {
                                    ToastUtil.showMiddleToast("该工人暂未完成实名认证或职业名片，\n建议您联系工人完成相关设置后再进行邀请")
                                    return
                                }
                                val intent = Intent(
                                    context,
                                    InviteDetailActivity::class.java
                                )
                                // The invite screen gets the team detail, the team id, the worker
                                // id and a display name chosen by the same realName-then-nickName
                                // rule used for the name label.
                                intent.putExtra("teamDetail", teamDetailResultBean)
                                intent.putExtra("workerID", workers[position].id)
                                intent.putExtra(
                                    "teamID",
                                    getCooperateWorkersBean.teamID
                                )
                                if (!StringUtil.isEmpty(workers[position].realName)) {
                                    intent.putExtra(
                                        "workerName",
                                        workers[position].realName
                                    )
                                } else {
                                    intent.putExtra(
                                        "workerName",
                                        workers[position].nickName
                                    )
                                }
                                // Request code 101 is the code that onActivityResult checks before
                                // it reloads the list.
                                startActivityForResult(
                                    intent,
                                    101
                                )
                            }
                        })
                    itemView.findViewById<TextView>(R.id.tv_card_info)
                        .setOnClickListener(object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View?) {
                                val intent = Intent(
                                    context,
                                    WorkerCardInfoActivity::class.java
                                )
                                intent.putExtra("workerID", workers[position].id)
                                startActivity(intent)
                            }
                        })
                    // The phone number is passed as it is to DialogUtil. No check for an empty
                    // number is made here.
                    itemView.findViewById<TextView>(R.id.tv_phone)
                        .setOnClickListener(object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View?) {
                                DialogUtil.showPhoneCall(
                                    context,
                                    workers[position].workerTelphone
                                )
                            }
                        })
                    // The score is shown even when its view is hidden for this row type.
                    itemView.findViewById<TextView>(R.id.tv_score).text =
                        workers[position].rate.toString()
                }

                override fun getItemCount(): Int {
                    return workers.size
                }

                // The outer test separates leaders from workers: any roleType other than "worker",
                // including null, gives the leader row. For workers, inviteStatus is checked
                // first, then workerFlag.
                override fun getItemViewType(position: Int): Int {
                    return if (workers[position].roleType == "worker") {
                        // inviteStatus "a": workerFlag "w" gives waiting, "s" gives resting, "b"
                        // gives working in this team, and any other value gives 0.
                        if ("a".equals(workers[position].inviteStatus)) {
                            if ("w".equals(workers[position].workerFlag)) {
                                VIEW_TYPE_WAITING
                            } else if ("s".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_RESTING
                            } else if ("b".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_WORKING_IN_SELF_TEAM
                            } else {
                                0
                            }
                        } else if ("w".equals(workers[position].inviteStatus)) {
                            VIEW_TYPE_INVITING
                        } else if ("r".equals(
                                workers[position].inviteStatus
                            )
                        ) {
                            // inviteStatus "r": the same workerFlag letters, but "w" gives the
                            // refused-while-waiting row and "b" gives working in another team.
                            if ("w".equals(workers[position].workerFlag)) {
                                VIEW_TYPE_WAITING_BUT_REFUSE
                            } else if ("s".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_RESTING
                            } else if ("b".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_WORKING_IN_OTHER_TEAM
                            } else {
                                0
                            }
                        } else {
                            // Any other inviteStatus, including null, uses the "a" mapping, except
                            // that "b" means working in another team rather than this one.
                            if ("w".equals(workers[position].workerFlag)) {
                                VIEW_TYPE_WAITING
                            } else if ("s".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_RESTING
                            } else if ("b".equals(
                                    workers[position].workerFlag
                                )
                            ) {
                                VIEW_TYPE_WORKING_IN_OTHER_TEAM
                            } else {
                                0
                            }
                        }
                    } else {
                        VIEW_TYPE_MONITOR
                    }
                }

            }
    }

    /**
     * Sends the current request bean and appends the returned rows. When canLoadMore is false, no
     * request is sent and both refresh and load-more indicators are simply stopped.
     */
    private fun getCooperateWorkers() {
        if (canLoadMore) {
            HttpUtil.post(
                "https://api.example:8082/api/worker/front/workerteam/invite/workerleader/cooperate/list",
                getCooperateWorkersBean.jsonString,
                object : HttpCallBack<PagingResultBean<MonitorLoginResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<MonitorLoginResultBean>?) {
                        super.onStatusOk(t)
                        // Cleared before the rows are checked, so a response with null rows also
                        // ends paging.
                        canLoadMore = false
                        // The page number goes up on any successful response, even one without
                        // rows, so the next load asks for the following page.
                        getCooperateWorkersBean.pageNum++
                        t?.rows?.let {
                            // A full page suggests more may follow. With a page size of 20, 20
                            // rows keep load-more enabled, while 7 rows stop it until the next
                            // refresh.
                            if (it.size >= getCooperateWorkersBean.pageSize) {
                                canLoadMore = true
                            }
                            workers.addAll(it)
                            rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    // Stops both indicators when the base callback calls this hook, so whichever
                    // gesture started the request has its spinner ended.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMore()
                        stopRefresh()
                    }
                })
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * Resets paging to page 1, enables loading, empties the list and tells the adapter before
     * fetching. This keeps old rows from mixing with the new first page.
     */
    private fun refresh() {
        getCooperateWorkersBean.pageNum = 1
        canLoadMore = true
        workers.clear()
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        getCooperateWorkers()
    }

    /**
     * Only a RESULT_OK result for request 101 reloads the list, so backing out of the invite
     * screen keeps the current rows and scroll position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                refresh()
            }
        }
    }
}

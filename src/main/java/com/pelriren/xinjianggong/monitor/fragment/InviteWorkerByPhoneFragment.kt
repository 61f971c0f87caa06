/*
 * Lets a team leader look up users by an 11-digit phone number and invite matching workers to the
 * team. A valid number from the search button goes into the shared request bean. refresh then
 * resets paging, and searchWorkerByPhone posts the bean and appends each returned page to the
 * workers list behind the inline adapter. The adapter turns each user's role, invite status and
 * worker flag into one of seven row styles, which are fixed when the holder is created. The invite
 * button opens InviteDetailActivity for a result, and a successful return calls refresh so the
 * rows show the server's current state.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import com.pelriren.xinjianggong.monitor.activity.ShareActivity
import com.pelriren.xinjianggong.monitor.activity.WorkerCardInfoActivity
import com.pelriren.xinjianggong.monitor.beans.SearchWorkerByPhoneBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TeamDetailResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 邀请工人-通过手机号邀请
 */
class InviteWorkerByPhoneFragment(teamID: Long = 0, private var teamDetailResultBean: TeamDetailResultBean? = null) : BaseFragment() {

    /**
     * The inflated layout. Every view is looked up through it with findViewById at each use. It
     * stays null until onCreateView runs, which is why the stop methods check it.
     */
    private var rootView: View? = null

    /**
     * Paging gate. refresh sets it true, and each successful page sets it false. It becomes true
     * again only when that page came back full. While it is false, searchWorkerByPhone only stops
     * the spinners and posts nothing.
     */
    private var canLoadMore = true
    /**
     * Request body for the search. It holds teamID, phone, pageNum and pageSize and is serialized
     * with jsonString on every post, so any change to these fields changes the next request.
     */
    private var searchWorkerByPhoneBean = SearchWorkerByPhoneBean()
    /**
     * Rows shown by the adapter, in the order the pages arrive. Adapter positions index straight
     * into this list.
     */
    private val workers = ArrayList<MonitorLoginResultBean>()

    init {
        // The team ID travels inside the request bean. The invite intent also reads it back from
        // there. Both are kept in the arguments, so a fragment the system re-creates has them too.
        searchWorkerByPhoneBean.teamID = teamID
        arguments = Bundle().apply { putLong("teamID", teamID); putSerializable("teamDetail", teamDetailResultBean) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads back the values the init block stored in the arguments, so the fields come from
        // the saved Bundle when the system rebuilds the fragment.
        searchWorkerByPhoneBean.teamID = requireArguments().getLong("teamID")
        teamDetailResultBean = requireArguments().getSerializable("teamDetail") as TeamDetailResultBean?
        rootView = inflater.inflate(R.layout.fragment_invite_worker_by_phone, container, false)
        initView()
        setListeners()
        return rootView
    }

    private fun initView() {
        // Rows are separated by a white vertical divider of 10 dp. ConvertUtil.dp2px converts the
        // 10 dp to pixels for the current screen.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(
                    10
                ), Color.WHITE, 0
            )
        )
        // An anonymous adapter over workers. It keeps no data of its own, so every change to the
        // list must be followed by notifyDataSetChanged from this fragment.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                // Row styles returned by getItemViewType. The value 0, which getItemViewType
                // returns for an unknown workerFlag, matches none of them, so such a row keeps the
                // layout's default texts and visibility.
                private val VIEW_TYPE_WAITING = 1
                private val VIEW_TYPE_WAITING_BUT_REFUSE = 2
                private val VIEW_TYPE_INVITING = 3
                private val VIEW_TYPE_RESTING = 4
                private val VIEW_TYPE_WORKING_IN_SELF_TEAM = 5
                private val VIEW_TYPE_WORKING_IN_OTHER_TEAM = 6
                private val VIEW_TYPE_MONITOR = 7

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val holder = object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_invite_worker, parent, false)
                    ) {

                    }
                    // The view type is stored in the tag so onBindViewHolder can choose the avatar
                    // fallback without recomputing it. RecyclerView only reuses a holder for the
                    // same view type, so the style's texts, colors and visibility can be set once
                    // here instead of on each bind.
                    holder.itemView.tag = viewType

                    // Every branch sets the visibility of the same seven views: badge, categories,
                    // note, invite, monitor, score and score unit. This keeps a style from
                    // inheriting layout defaults. Only the waiting style shows the invite button.
                    when (viewType) {
                        VIEW_TYPE_WAITING -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "待工中"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontBlue))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgBlueLight)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                        }
                        // A worker who refused but is still waiting: the categories and the invite
                        // button are hidden, and the note says the invite cannot be repeated. The
                        // score stays visible.
                        VIEW_TYPE_WAITING_BUT_REFUSE -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "待工中"
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).text = "工人已拒绝您的班组邀请，暂无法重复邀请"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontBlue))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgBlueLight)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                        }
                        // Already invited: the blue badge is the same as for waiting, and
                        // categories are shown, but there is no invite button, so this row offers
                        // no second invite.
                        VIEW_TYPE_INVITING -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "已邀请"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontBlue))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgBlueLight)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.VISIBLE
                        }
                        // Resting, working in this team and working in another team share the grey
                        // badge and hide the score. They differ only in the badge and note text.
                        VIEW_TYPE_RESTING -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "休息中"
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).text = "该工人目前正在休息中，暂无法邀请"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontGray9B))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgGrayF9F9F9)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                        }
                        VIEW_TYPE_WORKING_IN_SELF_TEAM -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "工作中"
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).text = "工人已加入您的班组"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontGray9B))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgGrayF9F9F9)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                        }
                        VIEW_TYPE_WORKING_IN_OTHER_TEAM -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).text = "工作中"
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).text = "工人已在其他班组工作中，暂无法邀请"
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setTextColor(resources.getColor(R.color.fontGray9B))
                            holder.itemView.findViewById<TextView>(R.id.tv_working_status)
                                .setBackgroundResource(R.color.bgGrayF9F9F9)
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility =
                                View.GONE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                        }
                        // Any user whose roleType is not worker gets this style: no badge and no
                        // score, and the monitor button takes the place of the invite button.
                        VIEW_TYPE_MONITOR -> {
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).text = "班组长无法应工，请联系对方确认身份"
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_worker_status).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_monitor).visibility = View.VISIBLE

                            holder.itemView.findViewById<TextView>(R.id.tv_working_status).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_score_unit).visibility = View.GONE
                        }
                    }

                    return holder
                }

                // Fills in per-user data. It runs again each time a holder is reused, so
                // everything it touches must overwrite what the previous user left.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // The two branches differ only in the error fallback: a leader-style or a
                    // worker-style default head image when the avatar fails to load.
                    if (holder.itemView.tag == VIEW_TYPE_MONITOR) {
                        Glide.with(this@InviteWorkerByPhoneFragment)
                            .load(workers[position].avatar)
                            .error(R.mipmap.icon_monitor_head_logo)
                            .into(holder.itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                    } else {
                        Glide.with(this@InviteWorkerByPhoneFragment)
                            .load(workers[position].avatar)
                            .error(R.mipmap.icon_worker_head_logo)
                            .into(holder.itemView.findViewById<ImageView>(R.id.iv_worker_head_portrait))
                    }

                    // The name falls back to nickName when realName is empty. The invite intent
                    // below uses the same rule for workerName.
                    if (StringUtil.isEmpty(workers[position].realName)) {
                        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = workers[position].nickName
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_worker_name).text = workers[position].realName
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_address).text = workers[position].cardLocation
                    // A reused holder still holds the previous user's category chips. Without
                    // clearing them first, chips from earlier rows would pile up.
                    holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).removeAllViews()
                    // cardWorkerCatalogNames is a comma-separated list, so "A,B" gives two chips.
                    // A null value gives no chips, while an empty string splits into one empty
                    // name and therefore one empty chip.
                    val workCategories = workers[position].cardWorkerCatalogNames?.split(",")
                    if (workCategories?.isNotEmpty() == true) {
                        for (name in workCategories) {
                            val sub = LayoutInflater.from(context).inflate(R.layout.item_work_category_invite, null)
                            sub.findViewById<TextView>(R.id.tv_work_category).text = name
                            holder.itemView.findViewById<FlexboxLayout>(R.id.fl_work_categories).addView(sub)
                        }
                    }
                    // The score is the rate's plain toString form. For styles that hide tv_score
                    // it is still set but not seen.
                    holder.itemView.findViewById<TextView>(R.id.tv_score).text = workers[position].rate.toString()

                    // Each bind installs a new listener that reads the worker at this bind's
                    // position when clicked.
                    holder.itemView.findViewById<TextView>(R.id.tv_invite).setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // Inviting needs both verifyStatus and cardFlag to equal "y".
                            // Otherwise a toast asks the leader to have the worker finish those
                            // steps first, and nothing is launched.
                            if (workers[position].verifyStatus == "y" && workers[position].cardFlag == "y") {
                                val intent = Intent(context, InviteDetailActivity::class.java)
                                intent.putExtra("teamDetail", teamDetailResultBean)
                                intent.putExtra("workerID", workers[position].id)
                                // The teamID comes from the request bean, where onCreateView
                                // restored it from the arguments.
                                intent.putExtra("teamID", searchWorkerByPhoneBean.teamID)
                                if (StringUtil.isEmpty(workers[position].realName)) {
                                    intent.putExtra("workerName", workers[position].nickName)
                                } else {
                                    intent.putExtra("workerName", workers[position].realName)
                                }
                                // 邀请完成后在 onActivityResult 中刷新
                                startActivityForResult(
                                    intent,
                                    101
                                )
                            } else {
                                ToastUtil.showMiddleToast("该工人暂未完成实名认证或职业名片，\n建议您联系工人完成相关设置后再进行邀请")
                            }
                        }
                    })
                    // Opens the worker's card page with only the worker id and waits for no
                    // result.
                    holder.itemView.findViewById<TextView>(R.id.tv_card_info)
                        .setOnClickListener(object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(view: View?) {
                                val intent = Intent(context, WorkerCardInfoActivity::class.java)
                                intent.putExtra("workerID", workers[position].id)
                                startActivity(intent)
                            }
                        })
                    holder.itemView.findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // Passes the stored workerTelphone to DialogUtil.showPhoneCall.
                            DialogUtil.showPhoneCall(context, workers[position].workerTelphone)
                        }
                    })
                }

                override fun getItemCount(): Int {
                    return workers.size
                }

                // Maps three server fields to a row style. Any roleType other than "worker" gives
                // the monitor style. For workers, inviteStatus "w" always gives the invited style.
                // Otherwise workerFlag decides, and inviteStatus only matters when the flag is "w"
                // or "b": "a" with "b" gives WORKING_IN_SELF_TEAM, "r" with "b" gives
                // WORKING_IN_OTHER_TEAM, and "s" gives RESTING whatever the invite status.
                override fun getItemViewType(position: Int): Int {
                    return if (workers[position].roleType == "worker") {
                        when (workers[position].inviteStatus) {
                            "a" -> {
                                when (workers[position].workerFlag) {
                                    "w" -> VIEW_TYPE_WAITING
                                    "b" -> VIEW_TYPE_WORKING_IN_SELF_TEAM
                                    "s" -> VIEW_TYPE_RESTING
                                    else -> 0
                                }
                            }
                            "r" -> {
                                when (workers[position].workerFlag) {
                                    "w" -> VIEW_TYPE_WAITING_BUT_REFUSE
                                    "b" -> VIEW_TYPE_WORKING_IN_OTHER_TEAM
                                    "s" -> VIEW_TYPE_RESTING
                                    else -> 0
                                }
                            }
                            "w" -> VIEW_TYPE_INVITING
                            else -> {
                                when (workers[position].workerFlag) {
                                    "w" -> VIEW_TYPE_WAITING
                                    "b" -> VIEW_TYPE_WORKING_IN_OTHER_TEAM
                                    "s" -> VIEW_TYPE_RESTING
                                    else -> 0
                                }
                            }
                        }
                    } else {
                        VIEW_TYPE_MONITOR
                    }
                }
            }
    }

    private fun setListeners() {
        // The number is checked with StringUtil.isCellPhoneNumber before it is stored. An invalid
        // entry only shows a toast and leaves the previous phone and results in place.
        rootView?.findViewById<TextView>(R.id.tv_search)?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                if (StringUtil.isCellPhoneNumber(rootView?.findViewById<EditText>(R.id.et_phone_number)?.text.toString())) {
                    searchWorkerByPhoneBean.phone = rootView?.findViewById<EditText>(R.id.et_phone_number)?.text.toString()
                    // refresh starts over at page 1, so results for a new number never mix with
                    // the old number's rows.
                    refresh()
                } else {
                    ToastUtil.showMiddleToast("请输入正确11位手机号码")
                }
            }
        })
        // Pull-to-refresh re-runs the search with whatever phone the bean already holds, without
        // the check the search button makes.
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more only pages once a number has been searched. Before that it just ends
                // the spinner so the footer does not stay in its loading state.
                if (!StringUtil.isEmpty(searchWorkerByPhoneBean.phone)) {
                    searchWorkerByPhone()
                } else {
                    stopLoadMore()
                }
            }
        })
    }

    /**
     * Posts the current bean and appends one page. Callers set pageNum first: refresh sets it to
     * 1, and each successful page moves it on so the next call fetches the following page.
     */
    private fun searchWorkerByPhone() {
        if (canLoadMore) {
            HttpUtil.post(
                "https://api.example:8082/api/worker/front/workerteam/invite/workerleader/phone/search",
                searchWorkerByPhoneBean.jsonString,
                object : HttpCallBack<PagingResultBean<MonitorLoginResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<MonitorLoginResultBean>?) {
                        super.onStatusOk(t)
                        // Treat this page as the last, then reopen paging only if it was full.
                        // With pageSize 10, a page of 10 rows keeps canLoadMore true, while 7
                        // rows, an empty list or a null rows list leave it false.
                        canLoadMore = false
                        // pageNum moves on even after a short or empty page. Once canLoadMore is
                        // false no further post is made, so that number goes unused until refresh
                        // resets it to 1.
                        searchWorkerByPhoneBean.pageNum = searchWorkerByPhoneBean.pageNum + 1

                        val size = t?.rows?.size
                        if (size != null && size >= searchWorkerByPhoneBean.pageSize) {
                            canLoadMore = true
                        }
                        // Rows are appended, not replaced. Only refresh clears the list, for a new
                        // search or a reload.
                        if (t?.rows != null) {
                            workers.addAll(t.rows!!)
                            rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    // Ends both spinners whichever gesture started the request. If the list is
                    // still empty, a dialog is shown whose button opens ShareActivity and then
                    // dismisses the dialog. Because the check covers the whole list, a later page
                    // that adds nothing shows no dialog once earlier rows exist.
                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        stopLoadMore()
                        stopRefresh()
                        if (workers.size == 0) {
                            DialogUtil.showDialogSimple("未搜索到该号码用户\n立即邀请该用户注册", "", "邀请注册",
                                true, object : CustomOnClickListener<Any>() {
                                    override fun onCustomClick(view: View?) {
                                        startActivity(Intent(context, ShareActivity::class.java))
                                        DialogUtil.dismiss()
                                    }
                                })
                        }
                    }
                })
        } else {
            // Nothing is posted on this path. Both spinners are still closed, since either a pull
            // or a load-more may have led here.
            stopLoadMore()
            stopRefresh()
        }
    }

    //搜索结果刷新
    private fun refresh() {
        // The order matters. The gate and page number are reset, and the list is cleared and
        // redrawn, before the post. That way the old rows vanish at once and the new first page is
        // appended to an empty list.
        canLoadMore = true
        searchWorkerByPhoneBean.pageNum = 1
        workers.clear()
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        searchWorkerByPhone()
    }

    fun stopLoadMore() {
        // Does nothing until onCreateView has set rootView. It is called from the network
        // callbacks above as well as from the load-more listener.
        if (rootView != null) {
            rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        }
    }

    fun stopRefresh() {
        // Same guard as stopLoadMore, applied to the pull-to-refresh spinner.
        if (rootView != null) {
            rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 is the invite launched from a row. Only a RESULT_OK return reloads from
        // page 1 so the rows show the server's current invite status. Any other result leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            refresh()
        }
    }
}

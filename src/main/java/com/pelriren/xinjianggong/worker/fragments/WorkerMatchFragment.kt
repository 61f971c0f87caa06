/*
 * Shows a worker's home screen with an advert banner, platform totals, the worker's matching
 * status and a paged list of project invitations, each loaded from the backend through HttpUtil
 * callbacks. onCreateView inflates the layout and stores it in rootView before building the
 * adapter and listeners, because every later step finds its views through rootView. Each onResume
 * recomputes the status panels from MyApplication.accountInfo and calls refresh, which clears the
 * shared projects list and restarts paging at page 1 through getProjects. The adapter reads the
 * same projects list that getProjects appends to, so each change is followed by
 * notifyDataSetChanged. The match-setting toggle and the role switch post updates and then redraw
 * the same status views that the list response uses.
 */
package com.pelriren.xinjianggong.worker.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.adapter.MyBGABannerAdapter
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MainActivity
import com.pelriren.xinjianggong.monitor.activity.NewProjectListActivity
import com.pelriren.xinjianggong.monitor.activity.RealNameActivity
import com.pelriren.xinjianggong.monitor.activity.ShareActivity
import com.pelriren.xinjianggong.monitor.beans.AdListBean
import com.pelriren.xinjianggong.monitor.beans.MonitorMatchProjectBean
import com.pelriren.xinjianggong.monitor.beans.RoleTypeBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AdListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TotalInfoResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.pelriren.xinjianggong.worker.activity.WorkerInviteDetailActivity
import com.pelriren.xinjianggong.worker.activity.WorkerMatchSettingsActivity
import com.pelriren.xinjianggong.worker.bean.WorkerFlagBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WorkerMatchFragment : BaseFragment() {

    /**
     * Set in onCreateView before any other step. Every later use goes through ?., so a null simply
     * leaves the views untouched.
     */
    var rootView: View? = null
    /**
     * Reused by changeRoleType, which overwrites roleType before each post and sends it serialized
     * as the request body.
     */
    private val roleTypeBean = RoleTypeBean()
    /**
     * Request body for the invitation list. getProjects serializes it and advances pageNum, and
     * refresh resets pageNum to 1.
     */
    private val monitorMatchProjectBean = MonitorMatchProjectBean()

    init {
        // Fixed once, before any request, so every list page is requested with the same proStatus.
        monitorMatchProjectBean.proStatus = 4
    }

    /**
     * Backing list for the RecyclerView adapter. getProjects appends a page to it and refresh
     * clears it, and both notify the adapter afterwards so bound positions stay in step with the
     * data.
     */
    val projects = ArrayList<ProjectInfoResultBean>()

    /**
     * Starts true and is re-armed by refresh. getProjects clears it on each successful page and
     * sets it again only when that page came back full.
     */
    private var canLoadMore = true
    /**
     * No list request is made here. The first page comes from refresh at the end of onResume,
     * which runs after this view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_worker_match, container, false)
        rootView = view
        initView()
        setListeners(view)
        getAdList()
        getTotalInfo()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Both match panels are hidden first, so the branches below only need to turn on the one
        // that applies.
        rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility = View.GONE
        // The status icon and close panel react to workerFlag only when verifyStatus and cardFlag
        // are both y. In that case w shows the open icon, b shows the closed icon, and any other
        // value shows the closed icon plus the close panel.
        if ("y" == MyApplication.accountInfo?.verifyStatus && "y" == MyApplication.accountInfo?.cardFlag) {
            if ("w" == MyApplication.accountInfo?.workerFlag) {
                rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_open)
            } else if ("b" == MyApplication.accountInfo?.workerFlag) {
                rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_closed)
            } else {
                // A workerFlag that is neither w nor b, including null, reveals the close panel.
                rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility = View.VISIBLE
                rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_closed)
            }
        } else {
            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_closed)
        }
        // Uses whatever the list still holds from an earlier load. refresh below clears it, and
        // getProjects redraws these same views once its response arrives.
        if (projects.size > 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_share)?.visibility = View.GONE
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_already_matched)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_share)?.visibility = View.VISIBLE
        }

        // The info tip stays visible until cardFlag becomes y.
        if ("y" == MyApplication.accountInfo?.cardFlag) {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_info_tip)?.visibility = View.GONE
        } else {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_info_tip)?.visibility = View.VISIBLE
        }
        // When AccountUtil reports a coming expiry, a clickable notice shows the verifyDate. The
        // result of DateUtil.before decides both the wording and the closed-out panel.
        if (AccountUtil.willOutDate()) {
            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.visibility = View.VISIBLE
            val will: String
            // If DateUtil.before returns false for verifyDate, the text uses 于 and
            // ll_match_close_out shows. If it returns true, the text uses 将于 and that panel is
            // hidden.
            if (!DateUtil.before(MyApplication.accountInfo?.verifyDate)) {
                will = "于"
                requireView().findViewById<LinearLayout>(R.id.ll_match_close_out).visibility = View.VISIBLE
            } else {
                will = "将于"
                requireView().findViewById<LinearLayout>(R.id.ll_match_close_out).visibility = View.GONE
            }
            // The date is formatted as M.dd, so the fifth of March reads 3.05.
            rootView?.findViewById<TextView>(R.id.tv_out_date)?.text = "您的证件$will${DateUtil.convertDate(MyApplication.accountInfo?.verifyDate, "M.dd")}过期，请及时更新（过期后将无法应工）"
            // The listener is replaced on every resume; tapping the notice opens RealNameActivity.
            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    startActivity(Intent(context, RealNameActivity::class.java))
                }
            })
        } else {
            // With no coming expiry, both the notice and the closed-out panel are hidden.
            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_match_close_out).visibility = View.GONE
        }
        // Runs on every resume, so coming back from the settings or detail screens reloads the
        // list from page 1.
        refresh()
    }

    private fun initView() {
        // Adds a divider of 10dp, converted to pixels by ConvertUtil.dp2px, in Color.GRAY between
        // rows.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                Color.GRAY,
                0
            )
        )
        // An anonymous adapter with a single view type. Its holders cache no child views, so each
        // bind looks every child up again with findViewById.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_worker_invited, parent, false)
                    ) {}
                }

                // Every field is read from projects[position] at bind time, so the list must only
                // change together with a notify call.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Glide needs a context. When there is none, the avatar load is skipped and
                    // the rest of the row still binds; a failed load falls back to the default
                    // head icon.
                    context?.let {
                        Glide.with(it).load(projects[position].workerLeaderAvatar).error(R.mipmap.icon_monitor_head_logo)
                            .into(holder.itemView.findViewById(R.id.iv_monitor_avatar) as ImageView)
                    }
                    (holder.itemView.findViewById(R.id.tv_monitor_name) as TextView).text =
                        projects[position].workerLeaderName
                    (holder.itemView.findViewById(R.id.tv_phone) as TextView).setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // position is captured at bind time, so the tap dials the phone of
                            // whatever entry sits at that index when tapped.
                            DialogUtil.showPhoneCall(context, projects[position].workerLeaderPhone)
                        }
                    })
                    (holder.itemView.findViewById(R.id.tv_program_name) as TextView).text =
                        projects[position].programName
                    (holder.itemView.findViewById(R.id.tv_address) as TextView).text =
                        projects[position].programAddress
                    (holder.itemView.findViewById(R.id.tv_company_name) as TextView).text =
                        projects[position].companyName

                    // Reset to invisible on every bind because holders are recycled; only the
                    // progress branches below may show it again.
                    val tvInvite = holder.itemView.findViewById(R.id.tv_invite) as TextView
                    tvInvite.visibility = View.INVISIBLE
                    LogUtil.e("projects[position].getProgress(projects[position].programStatus)", projects[position].getProgress(projects[position].programStatus).toString())
                    // Maps getProgress to a label: 1 to 10 means waiting to enter, 11 to 15 means
                    // construction started, and any other value (0, negative, above 15) means
                    // finished. For example, progress 10 with status a keeps tv_invite invisible.
                    // Progress 10 with any other status, or progress 3, shows it. Progress 12
                    // leaves it invisible.
                    val progressStr: String =
                        when (projects[position].getProgress(projects[position].programStatus)) {
                            1, 2, 3, 4, 5, 6, 7, 8, 9, 10 -> {
                                if (projects[position].getProgress(projects[position].programStatus) == 10) {
                                    if (projects[position].status == "a") {

                                        tvInvite.visibility = View.INVISIBLE
                                    } else {
                                        tvInvite.visibility = View.VISIBLE
                                    }
                                } else {
                                    tvInvite.visibility = View.VISIBLE
                                }
                                "等待入场"
                            }
                            11, 12, 13, 14, 15 -> "开始施工"

                            else -> "施工完成"
                        }
                    (holder.itemView.findViewById(R.id.tv_status) as TextView).text = progressStr

                    (holder.itemView.findViewById(R.id.tv_end_date) as TextView).text =
                        DateUtil.convertDate(projects[position].programFinishDate, "yyyy.MM.dd")

                    (holder.itemView.findViewById(R.id.tv_invite_date) as TextView).text =
                        "邀请时间：" + DateUtil.convertDate(projects[position].createDate, "yyyy.MM.dd HH:mm")

                    (holder.itemView.findViewById(R.id.tv_detail) as TextView).setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // The whole ProjectInfoResultBean goes in as the projectInfo extra,
                            // which requires that bean to be Serializable or Parcelable.
                            val intent = Intent(context, WorkerInviteDetailActivity::class.java)
                            intent.putExtra("projectInfo", projects[position])
                            startActivity(intent)
                        }
                    })
                }

                // Reads the live list size, so the count follows appends and clears once the
                // adapter is notified.
                override fun getItemCount(): Int {
                    return projects.size
                }
            }
    }

    /**
     * The rootView parameter shadows the field and is the freshly inflated view. This is called
     * once from onCreateView.
     */
    private fun setListeners(rootView: View) {
        // Before switching to the leader role, fetches the invitation and ongoing-project counts
        // and picks a dialog from them.
        rootView.findViewById<ImageView>(R.id.iv_change_role).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                HttpUtil.get("https://backend.example:8082/api/worker/front/worker/program/worker/program/total", object : HttpCallBack<MonitorInfoResultBean>() {
                    override fun onStatusOk(bean: MonitorInfoResultBean) {
                        super.onStatusOk(bean)
                        // 1：无邀请和进行中项目，2：有待处理的班组邀请，3：有进行中项目
                        val status =
                            if (bean.invitingTotal > 0 || bean.goingTotal > 0) if (bean.goingTotal> 0) 3 else 2
                            else 1
                        // This screen only ever requests the leader role.
                        val nextRoleType = "leader"
                        // For example, goingTotal 1 gives status 3 whatever invitingTotal is.
                        // invitingTotal 2 with goingTotal 0 gives 2, and both counts at 0 give 1.
                        when (status) {
                            // With ongoing projects the dialog only offers a confirm button that
                            // closes it; no role change is posted.
                            3 -> {
                                DialogUtil.showDialogSimple("切换身份提示", "您目前在工作台还有进行中项目暂无法切换至班组长身份请您完成项目后再进行切换",
                                    Gravity.LEFT, "确认", object : CustomOnClickListener<Any>() {
                                        override fun onCustomClick(view: View?) {
                                            DialogUtil.dismiss()
                                        }
                                    })
                            }
                            2 -> {
                                // Here and in the default branch the switch is posted only from
                                // the confirm button, after the dialog is dismissed.
                                DialogUtil.showDialog("切换身份提示", "您正在操作切换身份，由工人切换至班组长，您当前有班组邀请暂未接受或拒绝。" +
                                        "平台建议您对班组邀请进行处理后再切换身份（若您接受班组邀请后，将暂时无法切换身份）", Gravity.LEFT, "取消切换", "确认切换", object : CustomOnClickListener<Any>() {
                                    override fun onCustomClick(view: View?) {
                                        DialogUtil.dismiss()
                                        changeRoleType(nextRoleType, rootView)
                                    }
                                })
                            }
                            else -> {
                                DialogUtil.showDialog("切换身份提示", "您正在操作切换身份，由工人切换至班组长切换后将暂时无法接受班组邀请，需切换回至工人后才可接受班组邀请", Gravity.LEFT,
                                    "取消切换", "确认切换",
                                    object : CustomOnClickListener<Any>() {
                                        override fun onCustomClick(view: View?) {
                                            DialogUtil.dismiss()
                                            changeRoleType(nextRoleType, rootView)
                                        }
                                    })
                            }
                        }
                    }
                })
            }
        })
        // Shared listener defined below; it toggles the worker's availability flag.
        rootView.findViewById<ImageView>(R.id.iv_match_setting).setOnClickListener(onMatchSettingClickListener)
        rootView.findViewById<ImageView>(R.id.iv_worker_card).setOnClickListener(object: CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                //编辑
                startActivity(Intent(context, WorkerMatchSettingsActivity::class.java))

            }
        })
        // Forwards to the worker card's listener through callOnClick, so both views open the
        // settings screen.
        rootView.findViewById<TextView>(R.id.tv_monitor_card).setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                rootView.findViewById<ImageView>(R.id.iv_worker_card).callOnClick()
            }
        })
        rootView.findViewById<TextView>(R.id.tv_more).setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, NewProjectListActivity::class.java))
            }
        })
        // Load-more requests the next page. When paging has ended, getProjects just finishes both
        // indicators.
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            getProjects()
        }
        // Pull-to-refresh goes through refresh, which resets paging before fetching.
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            refresh()
        }
        rootView?.findViewById<ImageView>(R.id.iv_share)?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, ShareActivity::class.java))
            }
        })
    }

    /**
     * The role change is forwarded only when the host is MainActivity; under any other activity
     * nothing happens.
     */
    private fun changeUI(roleType: String, rootView: View) {
        if (activity is MainActivity) {
            (activity as MainActivity).changeRole(roleType)
        }

    }

    /**
     * Posts monitorMatchProjectBean with its current pageNum. A successful response advances the
     * page and appends rows, and alwaysPerform stops the indicators and redraws the panels.
     */
    private fun getProjects() {
        if (canLoadMore) {
            MyProgressDialog.showMessage("")
            HttpUtil.post(
                "https://backend.example:8082/api/worker/front/worker/program/workerofleader/list",
                monitorMatchProjectBean.jsonString,
                object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<ProjectInfoResultBean>) {
                        super.onStatusOk(t)
                        // Cleared first so that a short, empty or missing page ends paging.
                        canLoadMore = false
                        // pageNum advances even when rows is null or short.
                        monitorMatchProjectBean.pageNum += 1
                        val list = t.rows
                        // For example, with a pageSize of 10, a page of 10 rows keeps canLoadMore
                        // true and the next load asks for the following page. 7 rows or a null
                        // rows field leave it false, so later load-more calls only stop the
                        // indicators.
                        if ((list?.size ?: 0) >= monitorMatchProjectBean.pageSize)
                            canLoadMore = true
                        // A null rows field adds nothing and skips the notify call.
                        list?.let {
                            projects.addAll(list)
                            // The this@ qualifier reaches the fragment's rootView field from
                            // inside the callback object.
                            this@WorkerMatchFragment.rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        // Returns early when the fragment no longer has a view, because
                        // requireView below would throw.
                        view ?: return
                        stopLoadMore()
                        stopRefresh()
                        // Applies the onResume panel logic again now that data has arrived. With
                        // entries, the list shows and the open panel and share button hide. With
                        // none, the account flags choose the match panel and icon.
                        if (projects.size > 0) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.VISIBLE
                            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                View.GONE
                            rootView?.findViewById<ImageView>(R.id.iv_share)?.visibility =
                                View.GONE
                        } else {
                            rootView?.findViewById<ImageView>(R.id.iv_share)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.iv_already_matched).visibility =
                                View.GONE
                            if ("y" == MyApplication.accountInfo?.cardFlag && "y" == MyApplication.accountInfo?.verifyStatus) {
                                // In this branch both w and b show the open panel and differ only
                                // in the icon; any other flag shows the close panel.
                                if ("w" == MyApplication.accountInfo?.workerFlag) {
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                        View.VISIBLE
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                        View.GONE
                                    rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                        ?.setImageResource(R.mipmap.icon_already_open)

                                } else if ("b" == MyApplication.accountInfo?.workerFlag) {
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                        View.VISIBLE
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                        View.GONE
                                    rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                        ?.setImageResource(R.mipmap.icon_already_closed)
                                } else {
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                        View.VISIBLE
                                    rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                        View.GONE
                                    rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                        ?.setImageResource(R.mipmap.icon_already_closed)
                                }
                            } else {
                                // Accounts without both flags set to y see no open panel, and
                                // ll_match_close keeps whatever visibility onResume gave it.
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                    View.GONE
                            }
                        }
                    }
                })
        } else {
            // No more pages: no request is made, but both indicators are finished so that a pull
            // or load-more gesture still completes.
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
     * Resetting canLoadMore and pageNum before getProjects is what lets a list that had reached
     * its end load again. Notifying right after clear keeps the adapter from binding positions
     * that no longer exist.
     */
    private fun refresh() {
        canLoadMore = true
        monitorMatchProjectBean.pageNum = 1
        projects.clear()
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        getProjects()

    }

    /**
     * Toggles the worker's availability flag. Without a card (cardFlag not y) it only offers a
     * dialog that leads to the settings screen. With a card, b blocks the switch with a toast, s
     * becomes w, and any other value, w included, becomes s.
     */
    private val onMatchSettingClickListener = object : CustomOnClickListener<Any>() {
        override fun onCustomClick(view: View?) {
            if (MyApplication.accountInfo?.cardFlag != "y") {
                DialogUtil.showDialogSimple("请您完成职业名片后\n再设置匹配条件，开启应工",
                    null,
                    "前往设置",
                    object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // The settings screen is started before the dialog is dismissed; both
                            // happen on the same tap.
                            startActivity(
                                Intent(
                                    context,
                                    WorkerMatchSettingsActivity::class.java
                                )
                            )
                            DialogUtil.dismiss()
                        }
                    })
            } else {
                val bean = WorkerFlagBean()
                // This branch is reached only when accountInfo?.cardFlag was y, so accountInfo was
                // non-null at that check.
                if ("b" == MyApplication.accountInfo!!.workerFlag) {
                    ToastUtil.showLongMiddleToast("工作中，不能切换用工状态")
                    return
                } else if ("s" == MyApplication.accountInfo!!.workerFlag) {
                    bean.workerFlag = "w"
                } else {
                    bean.workerFlag = "s"
                }
                // The progress message is shown before the post starts.
                MyProgressDialog.showMessage("工作状态切换中...")
                HttpUtil.post("https://backend.example:8082/api/worker/front/account/workerflag/update",
                    bean.jsonString,
                    object : HttpCallBack<Any>() {
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            // The local account copy changes only after the server accepts, so a
                            // failed post leaves the old flag and the old panels.
                            MyApplication.accountInfo?.workerFlag = bean.workerFlag
                            // A new flag of w shows the open panel only while cardFlag is still y.
                            // A new flag of s falls through to the last branch and shows the close
                            // panel.
                            if ("w" == bean.workerFlag && "y" == MyApplication.accountInfo?.cardFlag) {
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                    View.VISIBLE
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                    View.GONE
                                rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                    ?.setImageResource(R.mipmap.icon_already_open)
                            } else if ("b" == bean.workerFlag) {
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                    View.VISIBLE
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                    View.GONE
                                rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                    ?.setImageResource(R.mipmap.icon_already_closed)
                            } else {
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.visibility =
                                    View.VISIBLE
                                rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.visibility =
                                    View.GONE
                                rootView?.findViewById<ImageView>(R.id.iv_setting_status)
                                    ?.setImageResource(R.mipmap.icon_already_closed)
                            }
                        }

                        // A transport failure shows a generic failure toast, while a server-side
                        // rejection shows the server's own message instead.
                        override fun onFailure() {
                            super.onFailure()
                            ToastUtil.showMiddleToast("切换失败")
                        }

                        override fun onStatusFailure(t: ResultBaseBean?) {
                            ToastUtil.showMiddleToast(t?.message)
                        }
                    })
            }
        }
    }

    /**
     * Posts the requested role. On success it reloads account info, asks the host activity to
     * switch role, shows a toast for worker or leader (any other value shows none) and reloads the
     * banner.
     */
    fun changeRoleType(nextRoleType: String, rootView: View) {
        // roleTypeBean is shared, so its roleType keeps the last requested role after the call.
        roleTypeBean.roleType = nextRoleType
        HttpUtil.post("https://backend.example:8082/api/worker/front/account/roletype/update", roleTypeBean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    MyApplication.updateAccountInfo()
                    changeUI(nextRoleType, rootView)
                    when (nextRoleType) {
                        "worker" -> {
                            ToastUtil.showMiddleToast("您已选择工人身份")
                        }
                        "leader" -> {
                            ToastUtil.showMiddleToast("您已选择班组长身份")
                        }
                    }
                    // The banner is requested again after the switch.
                    getAdList()
                }
            })
    }

    companion object {

        /**
         * Stores roleType in the arguments bundle under the roleType key; a null value is stored
         * as null.
         */
        @JvmStatic
        fun newInstance(roleType: String?) =
            WorkerMatchFragment().apply {
                arguments = Bundle().apply {
                    putString("roleType", roleType)
                }
            }
    }

    /**
     * 获取轮播图url地址
     */
    private fun getAdList() {
        // Requests the home-position adverts for the worker platform.
        val bean = AdListBean()
        bean.code = "home"
        bean.platform = "worker"
        HttpUtil.post(
            "https://backend.example:8082/api/worker/front/advert/getInfo", bean.jsonString,
            object : HttpCallBack<AdListResultBean>() {
                override fun onStatusOk(t: AdListResultBean) {
                    super.onStatusOk(t)
                    // Returns when the fragment has lost its view, since requireView below would
                    // throw.
                    view ?: return
                    // With zero or one image, auto-play is turned off; with two or more, the
                    // banner keeps its own setting.
                    if (t.advertImgList.size <= 1) {
                        //不需要滚动
                        rootView?.findViewById<BGABanner>(R.id.banner_guide_content)
                            ?.setAutoPlayAble(false)
                    }
                    // Each item is loaded with Glide, using the default banner image both as
                    // placeholder and on error. The load is skipped when there is no context.
                    requireView().findViewById<BGABanner>(R.id.banner_guide_content)
                        .setAdapter(object : MyBGABannerAdapter<ImageView, String>() {
                            override fun fillBannerItem(
                                banner: BGABanner?,
                                itemView: ImageView,
                                model: String?,
                                position: Int
                            ) {
                                context?.let {
                                    itemView.adjustViewBounds = true
                                    Glide.with(it)
                                        .load(model)
                                        .placeholder(R.mipmap.img_banner_default)
                                        .error(R.mipmap.img_banner_default)
                                        .centerCrop()
                                        .dontAnimate()
                                        .into(itemView)
                                }
                            }
                        })
                    // tips stays empty, so the banner receives image URLs with no tip text.
                    val models = ArrayList<String>()
                    val tips = ArrayList<String>()
                    for (item in t.advertImgList) {
                        models.add(item.imgUrl)
                    }
                    rootView?.findViewById<BGABanner>(R.id.banner_guide_content)
                        ?.setData(models, tips)
                    // Click positions index advertImgList directly. This lines up because models
                    // was filled from that same list in the same order.
                    rootView?.findViewById<BGABanner>(R.id.banner_guide_content)
                        ?.setDelegate(object : BGABanner.Delegate<ImageView, String> {
                            override fun onBannerItemClick(
                                banner: BGABanner?,
                                itemView: ImageView?,
                                model: String?,
                                position: Int
                            ) {
                                //广告链接跳转
                                val url = t.advertImgList[position].linkUrl
                                // An empty linkUrl does nothing; any other value opens in
                                // WebViewActivity.
                                if (!StringUtil.isEmpty(url)) {
                                    WebViewActivity.load(context, url)
                                }
                            }
                        })

                }
            })
    }

    /**
     * 获取企业、项目及匹配总数
     */
    private fun getTotalInfo() {
        // Fills the company, program and match counters with the totals from the response.
        HttpUtil.get("https://backend.example:8082/api/worker/front/worker/program/home/gettotal",
            object : HttpCallBack<TotalInfoResultBean>() {
                override fun onStatusOk(t: TotalInfoResultBean?) {
                    super.onStatusOk(t)
                    // Returns when the fragment has lost its view before the response arrives.
                    view ?: return
                    requireView().findViewById<TextView>(R.id.tv_enterprise_mount)?.text =
                        t?.companyTotal.toString()
                    requireView().findViewById<TextView>(R.id.tv_project_mount)?.text =
                        t?.programTotal.toString()
                    requireView().findViewById<TextView>(R.id.tv_match_times)?.text =
                        t?.matchTotal.toString()
                }
            })
    }
}

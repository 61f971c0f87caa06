/*
 * Drives the team-leader matching home screen: an advert banner, three platform totals, a preview
 * of the newest project and a paged list of projects matched to the leader, plus prompts about the
 * card, match settings and ID expiry. onCreateView inflates the layout and stores it in rootView.
 * It then builds the list adapter and two CountDownTimers, wires the listeners and fetches ads and
 * totals once. onResume reads the MyApplication.accountInfo flags to decide which panels show and
 * starts the timers. Every 10 seconds these reload the matched list or the newest-project preview,
 * and onPause and onDestroy cancel them. The adapter reads the shared projects list, which
 * getProjects appends to page by page and refresh clears.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.adapter.MyBGABannerAdapter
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
import com.pelriren.xinjianggong.monitor.activity.MarginRecordActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorCardActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorMatchSettingActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorProjectDetailActivity
import com.pelriren.xinjianggong.monitor.activity.NewProjectListActivity
import com.pelriren.xinjianggong.monitor.activity.RealNameActivity
import com.pelriren.xinjianggong.monitor.beans.AdListBean
import com.pelriren.xinjianggong.monitor.beans.MonitorMatchProjectBean
import com.pelriren.xinjianggong.monitor.beans.PagingBean
import com.pelriren.xinjianggong.monitor.beans.RoleTypeBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AdListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TotalInfoResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MonitorMatchFragment : BaseFragment() {

    /**
     * Same view that onCreateView returns; initView, onResume and the HTTP callbacks find widgets
     * through it, so it must be set before initView runs.
     */
    var rootView: View? = null

    // 更新计时
    private var timer: CountDownTimer? = null
    // 更新计时
    private var timer_project: CountDownTimer? = null

    /**
     * Reused for each role-change request; changeRoleType overwrites its roleType before
     * serialising it to JSON.
     */
    private val roleTypeBean by lazy { RoleTypeBean() }
    /**
     * Query for the matched-project list; getProjects sends it as JSON and advances its pageNum
     * after each successful page, while refresh resets pageNum to 1.
     */
    private val monitorMatchProjectBean by lazy { MonitorMatchProjectBean() }

    companion object {
        /**
         * Factory that stores the given role type in the arguments Bundle under the key
         * "roleType"; a null role type is stored as null.
         */
        @JvmStatic
        fun newInstance(roleType: String?) =
            MonitorMatchFragment().apply {
                arguments = Bundle().apply {
                    putString("roleType", roleType)
                }
            }
    }

    init {
        // Runs at construction, so every list request carries proStatus 1; this first access also
        // creates the lazy bean.
        monitorMatchProjectBean.proStatus = 1
    }

    // 项目
    val projects = arrayListOf<ProjectInfoResultBean>()

    /**
     * Gate for getProjects: a successful page leaves it true only when that page was full, and
     * refresh sets it back to true.
     */
    private var canLoadMore = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_monitor_match, container, false)
        // rootView is assigned before initView and setListeners because both look up widgets
        // through it.
        rootView = view
        context?.run {
            // Loads the animated search image only while a context is attached, caching the
            // decoded resource on disk.
            Glide.with(this)
                .load(R.mipmap.gif_search)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view.findViewById(R.id.gif_search) as ImageView)
        }
        initView()
        setListeners(view)
        // Ads and totals are fetched once per view creation, not on every resume; the project list
        // is left to the timer and pull-to-refresh.
        getAdList()
        getTotalInfo()

        return view
    }

    override fun onResume() {
        super.onResume()

        LogUtil.e("match", MyApplication.accountInfo?.matchFlag)

        // Only leaders get the newest-project preview polling; start() restarts the countdown from
        // its full length on every resume.
        if (MyApplication.accountInfo?.roleType == "leader") {
            timer_project?.start()
        }

        // Matching counts as open only when matchFlag is "y" and the role is leader; then the list
        // timer starts, and each tick reloads the list from page 1.
        if (MyApplication.accountInfo?.matchFlag == "y" && MyApplication.accountInfo?.roleType == "leader") {
            rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_open)
            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.setVisibility(View.GONE)

            timer?.run {
                start()
                LogUtil.e("界面重现", "开始计时")
            }
        } else {
            // Any other combination shows matching as closed and empties projects, so the check
            // below hides the list; the closed panel appears only when cardFlag is "y".
            rootView?.findViewById<ImageView>(R.id.iv_setting_status)?.setImageResource(R.mipmap.icon_already_closed)
            projects.clear()
            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.setVisibility(View.GONE)

            if (MyApplication.accountInfo?.cardFlag == "y") {
                rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.setVisibility(View.VISIBLE)
            }
        }

        // A non-empty list takes over the screen and hides both the open and closed panels.
        // projects here still holds what earlier loads put in, because the timer's reload runs
        // later and re-syncs this visibility in getProjects' alwaysPerform.
        if (projects.size > 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.iv_already_matched).setVisibility(View.VISIBLE)

            rootView?.findViewById<LinearLayout>(R.id.ll_match_open)?.setVisibility(View.GONE)
            rootView?.findViewById<LinearLayout>(R.id.ll_match_close)?.setVisibility(View.GONE)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.iv_already_matched).setVisibility(View.GONE)
        }

        // The info tip hides only when both cardFlag and matchRequirFlag are "y". Otherwise each
        // flag picks one of its two labels: for example, cardFlag "y" with matchRequirFlag "n"
        // shows tv_info_complete and tv_match_setting.
        if (MyApplication.accountInfo?.cardFlag == "y" && MyApplication.accountInfo?.matchRequirFlag == "y") {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_info_tip)?.setVisibility(View.GONE)
        } else {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_info_tip)?.setVisibility(View.VISIBLE)

            if (MyApplication.accountInfo?.cardFlag == "y") {
                requireView().findViewById<TextView>(R.id.tv_monitor_card).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_info_complete).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.tv_monitor_card).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_info_complete).setVisibility(View.GONE)
            }

            if (MyApplication.accountInfo?.matchRequirFlag == "y") {
                requireView().findViewById<TextView>(R.id.tv_match_setting).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tv_match_setted).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<TextView>(R.id.tv_match_setting).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_match_setted).setVisibility(View.GONE)
            }
        }

        // Banner for an ID that AccountUtil.willOutDate flags; tapping it opens RealNameActivity
        // so the ID can be updated.
        if (AccountUtil.willOutDate()) {
            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.setVisibility(View.VISIBLE)

            // Picks the future-tense wording when DateUtil.before returns true for the verify
            // date, and the plain wording otherwise; the message then shows that date in month.day
            // form.
            val s: String = if (DateUtil.before(DateUtil.convertDate(MyApplication.accountInfo?.verifyDate, "yyyy-MM-dd HH:mm:ss"))) "将于" else "于"

            rootView?.findViewById<TextView>(R.id.tv_out_date)?.run {
                text = "您的证件" + s + DateUtil.convertDate(MyApplication.accountInfo?.verifyDate, "M.dd") + "过期，请及时更新（过期后将无法应工）"
            }

            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View) {
                    startActivity(Intent(context, RealNameActivity::class.java))
                }
            })
        } else {
            rootView?.findViewById<LinearLayout>(R.id.ll_out_date)?.setVisibility(View.GONE)
        }
    }

    /**
     * 初始化页面组件
     */
    private fun initView() {
        // Items are separated by a 10 dp gray divider along the vertical axis.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewDivider(
                context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(10),
                Color.GRAY,
                0
            )
        )
        // Anonymous adapter over the shared projects list. getItemCount reads projects.size, so
        // any change to projects must be followed by notifyDataSetChanged, as getProjects and
        // refresh do.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = object :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_project_brief_only_see, parent, false)
                ) {}
            }

            // Each bind reads projects[position] afresh; the logo falls back to the default
            // enterprise image when the avatar fails to load.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                context?.run {
                        Glide.with(this)
                            .load(projects.get(position).companyAvatar)
                            .error(R.mipmap.img_enterprise_touxiang)
                            .into(holder.itemView.findViewById(R.id.iv_enterprise_logo) as ImageView)
                    }

                holder.itemView.findViewById<TextView>(R.id.tv_project_name).setText(projects.get(position).name)

                holder.itemView.findViewById<TextView>(R.id.tv_enterprise_name).setText(projects.get(position).companyName)

                // Only a recruitType equal to the contract-work label gets the contract icon;
                // every other value, including null, gets the other icon.
                if ("包工" == projects.get(position).recruitType) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_baogong)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_diangong)
                }

                // Entry and finish dates are reformatted into a year-month-day form by
                // DateUtil.convertDate.
                holder.itemView.findViewById<TextView>(R.id.tv_into_date).setText(DateUtil.convertDate(projects.get(position).intoDate, "yyyy年MM月dd日"))

                holder.itemView.findViewById<TextView>(R.id.tv_finish_date).setText(DateUtil.convertDate(projects.get(position).finishDate, "yyyy年MM月dd日"))

                holder.itemView.findViewById<TextView>(R.id.tv_location).setText(projects.get(position).province + projects.get(position).city)

                // The listener captures the position at bind time. The detail screen starts with
                // request code 101, which onActivityResult checks for a jump to the workbench.
                holder.itemView.findViewById<TextView>(R.id.tv_detail).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View) {
                        val intent = Intent(context, MonitorProjectDetailActivity::class.java)
                        intent.putExtra("projectID", projects.get(position).id)
                        intent.putExtra("projectName", projects.get(position).name)
                        startActivityForResult(intent, 101)
                    }
                })
            }

            override fun getItemCount(): Int {
                return projects.size
            }
        }

        // Ticks every 10,000 ms over a span of 10,000,000 ms, so one start yields up to about 1000
        // ticks; each tick reloads the matched list from page 1. onResume starts it only when
        // matching is open.
        timer = object : CountDownTimer(10000000, 10000) {
            override fun onTick(millisUntilFinished: Long) {
                LogUtil.e("计时", "计时")
                refresh()
            }

            override fun onFinish() {
                LogUtil.e("结束", "结束")
            }
        }

        // Same cadence as timer, but each tick fetches only the newest project for the preview
        // card; onResume starts it for leaders.
        timer_project = object : CountDownTimer(10000000, 10000) {
            override fun onTick(millisUntilFinished: Long) {
                getNewProjectList()
            }

            override fun onFinish() {
                LogUtil.e("结束", "结束")
            }
        }
    }

    override fun onPause() {
        super.onPause()

        LogUtil.e("pas", "pas")

        // Both timers stop while the fragment is paused, so no polling requests run in the
        // background; onResume starts them again from their full duration.
        timer?.run {
            cancel()
            LogUtil.e("界面隐藏", "停止计时")
        }

        timer_project?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Timers are nulled after cancel, so the ?. calls in onResume and onPause do nothing if
        // they run after destruction.
        timer?.cancel()
        timer = null

        timer_project?.cancel()
        timer_project = null
    }

    private fun setListeners(rootView: View) {
        // Switch from leader to worker: before any change is sent, it fetches the leader's project
        // totals and picks a dialog from them.
        rootView.findViewById<ImageView>(R.id.iv_change_role).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                // Target role for the switch; it is never reassigned, so both confirm buttons send
                // "worker".
                var nextRoleType = "worker"

                HttpUtil.get("https://api.example:8082/api/worker/front/worker/program/worker/program/total", object : HttpCallBack<MonitorInfoResultBean>() {
                    override fun onStatusOk(bean: MonitorInfoResultBean) {
                        super.onStatusOk(bean)

                        // dialogType escalates rather than choosing one case: goingTotal overrides
                        // invitingTotal, so invitingTotal 2 with goingTotal 1 gives 3. Types 1 and
                        // 2 offer cancel or confirm. Type 3 only offers an acknowledgement, so
                        // ongoing projects block the switch.
                        var dialogType = 1
                        if (bean.invitingTotal > 0) {
                            dialogType = 2
                        }
                        if (bean.goingTotal > 0) {
                            dialogType = 3
                        }

                        when (dialogType) {
                            1 -> DialogUtil.showDialog("切换身份提示", "您正在操作切换身份，由班组长切换至工人切换后将暂时无法接受项目用工邀请，需切换回至班组长后才可接受项目用工邀请", Gravity.LEFT, "取消切换", "确认切换", object : CustomOnClickListener<Any>() {
                                override fun onCustomClick(view: View) {
                                    DialogUtil.dismiss()
                                    changeRoleType(nextRoleType, rootView)
                                }
                            })
                            2 -> DialogUtil.showDialog("切换身份提示", "您正在操作切换身份，由班组长切换至工人您当前有项目暂未接受或拒绝。平台建议您对受邀项目进行处理后再切换身份（若您接受项目后，将暂时无法切换身份）", Gravity.LEFT, "取消切换", "确认切换", object : CustomOnClickListener<Any>() {
                                override fun onCustomClick(view: View) {
                                    DialogUtil.dismiss()
                                changeRoleType(nextRoleType, rootView)
                                }
                            })
                            3 -> DialogUtil.showDialogSimple("切换身份提示", "您目前在工作台还有进行中项目暂无法切换至工人身份请您完成项目后再进行切换", Gravity.LEFT, "确认", object : CustomOnClickListener<Any>() {
                                override fun onCustomClick(view: View) {
                                    DialogUtil.dismiss()
                                }
                            })
                        }
                    }
                })
            }
        })

        // Text and icon share one listener, so the deposit check in it applies to both.
        rootView.findViewById<TextView>(R.id.tv_match_setting).setOnClickListener(onMatchSettingClickListener)
        rootView.findViewById<ImageView>(R.id.iv_match_setting).setOnClickListener(onMatchSettingClickListener)

        rootView.findViewById<ImageView>(R.id.iv_monitor_card).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                startActivity(Intent(context, MonitorCardActivity::class.java))
            }
        })
        rootView.findViewById<TextView>(R.id.tv_monitor_card).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                startActivity(Intent(context, MonitorCardActivity::class.java))
            }
        })

        rootView.findViewById<TextView>(R.id.tv_more).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                startActivity(Intent(context, NewProjectListActivity::class.java))
            }
        })

        // Pulling up loads the next page through getProjects and its canLoadMore gate; pulling
        // down resets paging via refresh.
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            setOnLoadMoreListener { getProjects() }

            setOnRefreshListener { this@MonitorMatchFragment.refresh() }
        }
    }

    /**
     * Opens match settings only when paidPositAmount is at least depositAmount. For example, 500
     * paid against a deposit of 1000 shows the dialog instead, and its button leads to
     * MarginRecordActivity.
     */
    private val onMatchSettingClickListener = object : CustomOnClickListener<Any>() {
        override fun onCustomClick(view: View) {
            if (MyApplication.accountInfo?.paidPositAmount!! >= MyApplication.accountInfo?.depositAmount!!) {
                startActivity(Intent(context, MonitorMatchSettingActivity::class.java))
            } else {
                DialogUtil.showDialogSimple("您有投诉未处理\n请处理完成后再开启应工", null, "查看处理", object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View) {
                        DialogUtil.dismiss()
                        startActivity(Intent(activity, MarginRecordActivity::class.java))
                    }
                })
            }
        }
    }

    /**
     * Forwards the new role to the host only when the host is a MainActivity; any other host is
     * left unchanged.
     */
    private fun changeUI(roleType: String, rootView: View) {
        val activity = activity
        if (activity is MainActivity) {
            activity.changeRole(roleType)
        }
    }

    private fun getProjects() {
        // Each success first sets canLoadMore false and sets it back to true only for a full page.
        // With a pageSize of 10, a page of 10 rows allows another call, while 7 rows stops paging
        // until refresh. pageNum advances even after a short page.
        if (canLoadMore) {
            MyProgressDialog.showMessage("")

            HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/workerLeader/list", monitorMatchProjectBean.getJsonString(), object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<ProjectInfoResultBean>) {
                    super.onStatusOk(t)

                    canLoadMore = false

                    monitorMatchProjectBean.pageNum += 1

                    if ((t.rows?.size ?: 0) >= monitorMatchProjectBean.pageSize) {
                        canLoadMore = true
                    }

                    // A null rows leaves both the list and the adapter untouched.
                    t.rows?.run {
                        projects.addAll(this)

                        rootView?.run {
                            findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        }
                    }
                }

                // Stops both pull indicators and re-syncs panel visibility after the request. The
                // view check skips the layout work once the view is gone, because requireView
                // would throw.
                override fun alwaysPerform() {
                    super.alwaysPerform()

                    stopLoadMore()
                    stopRefresh()
                    view ?: return

                    if (projects.size > 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.VISIBLE)
                        requireView().findViewById<ImageView>(R.id.iv_already_matched).setVisibility(View.VISIBLE)
                        rootView?.run {
                            findViewById<LinearLayout>(R.id.ll_match_open)?.setVisibility(View.GONE)
                        }
                        rootView?.run {
                            findViewById<LinearLayout>(R.id.ll_match_close)?.setVisibility(View.GONE)
                        }
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setVisibility(View.GONE)
                        requireView().findViewById<ImageView>(R.id.iv_already_matched).setVisibility(View.GONE)
                    }
                }
            })
        } else {
            // With no more pages, the indicators are still finished so the pull gesture does not
            // keep spinning.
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
     * Resets paging and empties the list, notifying the adapter before the request so it never
     * binds positions beyond the cleared list, then loads page 1. Called by the list timer and by
     * pull-to-refresh.
     */
    private fun refresh() {
        canLoadMore = true
        monitorMatchProjectBean.pageNum = 1
        projects.clear()
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        getProjects()
    }

    /**
     * Sends the role change. On success it reloads account info, lets MainActivity switch its UI,
     * shows a toast only for "worker" or "leader" and reloads the banner.
     */
    fun changeRoleType(nextRoleType: String, rootView: View) {
        roleTypeBean.roleType = nextRoleType

        HttpUtil.post("https://api.example:8082/api/worker/front/account/roletype/update", roleTypeBean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()

                MyApplication.updateAccountInfo()

                changeUI(nextRoleType, rootView)

                when (nextRoleType) {
                    "worker" -> ToastUtil.showMiddleToast("您已选择工人身份")
                    "leader" -> ToastUtil.showMiddleToast("您已选择班组长身份")
                }

                getAdList()
            }
        })
    }

    /**
     * Loads the home banner, requesting ads with code "home" for the "leader" platform.
     */
    private fun getAdList() {
        val adListBean = AdListBean()
        adListBean.code = "home"
        adListBean.platform = "leader"
        HttpUtil.post("https://api.example:8082/api/worker/front/advert/getInfo", adListBean.jsonString, object : HttpCallBack<AdListResultBean>() {
            override fun onStatusOk(t: AdListResultBean) {
                super.onStatusOk(t)
                view ?: return

                // With zero or one image, autoplay is turned off so the banner does not cycle a
                // single page.
                if (t.advertImgList.size <= 1) {
                    rootView?.findViewById<BGABanner>(R.id.banner_guide_content)?.setAutoPlayAble(false)
                }

                // The adapter is set before setData so the banner can fill its items through Glide
                // once the data arrives. Each image keeps its aspect through adjustViewBounds and
                // falls back to the default banner image.
                this@MonitorMatchFragment.view!!.findViewById<BGABanner>(R.id.banner_guide_content).setAdapter(object : MyBGABannerAdapter<ImageView, String>() {
                    override fun fillBannerItem(banner: BGABanner?, itemView: ImageView, model: String?, position: Int) {
                        this@MonitorMatchFragment.context?.run {
                            itemView.adjustViewBounds = true
                            Glide.with(this)
                                .load(model)
                                .placeholder(R.mipmap.img_banner_default)
                                .error(R.mipmap.img_banner_default)
                                .centerCrop()
                                .dontAnimate()
                                .into(itemView)
                        }
                    }
                })

                // models mirrors advertImgList in order, so a click position indexes straight back
                // into advertImgList; tips stays empty, so items carry no caption.
                val models = mutableListOf<String>()
                val tips = mutableListOf<String>()

                for (img in t.advertImgList) {
                    models.add(img.imgUrl)
                }

                rootView?.findViewById<BGABanner>(R.id.banner_guide_content)?.setData(models, tips)

                rootView?.findViewById<BGABanner>(R.id.banner_guide_content)?.setDelegate(
                    object : BGABanner.Delegate<ImageView, String> {
                        override fun onBannerItemClick(
                            banner: BGABanner?,
                            itemView: ImageView?,
                            model: String?,
                            position: Int
                        ) {
                            // Only ads with a non-empty linkUrl open a web page; a tap on any
                            // other ad does nothing.
                            val linkUrl: String? = t.advertImgList[position].linkUrl
                            if (!StringUtil.isEmpty(linkUrl)) {
                                WebViewActivity.load(context, linkUrl)
                            }

                        }
                    })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles the return from the project detail screen (request 101): when it reports
        // gotoWorkbench true, the host switches to the leader page at index 1.
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            data?.run {
                if (this.getBooleanExtra("gotoWorkbench", false)) {
                    (activity as MainActivity).changeViewPage("leader", 1)
                }
            }
        }
    }

    private fun getNewProjectList() {

        val pagingBean = PagingBean()
        // pageSize 1 asks for just the newest project. Its logo, name, company and location fill
        // the preview card found through rootView, and a null or empty rows leaves the card as it
        // was.
        pagingBean.pageSize = 1

        HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/home/list",
            pagingBean.jsonString, object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<ProjectInfoResultBean>) {
                    super.onStatusOk(t)
                    view ?: return

                    if (t.rows != null && t.rows!!.size > 0) {
                        Glide.with(this@MonitorMatchFragment)
                            .load(t.rows!!.get(0).companyAvatar)
                            .error(R.mipmap.img_enterprise_touxiang)
                            .into(rootView!!.findViewById(R.id.iv_enterprise_logo) as ImageView)

                        rootView!!.findViewById<TextView>(R.id.tv_project_name).setText(t.rows!!.get(0).name)

                        rootView!!.findViewById<TextView>(R.id.tv_enterprise_name).setText(t.rows!!.get(0).companyName)

                        rootView!!.findViewById<TextView>(R.id.tv_location).setText(t.rows!!.get(0).province + t.rows!!.get(0).city)
                    }
                }
            })
    }

    private fun getTotalInfo() {
        // Fills the enterprise, project and match counters once per view creation, showing each
        // total through toString.
        HttpUtil.get("https://api.example:8082/api/worker/front/worker/program/home/gettotal", object : HttpCallBack<TotalInfoResultBean>() {
            override fun onStatusOk(t: TotalInfoResultBean?) {
                super.onStatusOk(t)
                view ?: return

                this@MonitorMatchFragment.view!!.findViewById<TextView>(R.id.tv_enterprise_mount)
                    .setText(t?.companyTotal.toString())

                this@MonitorMatchFragment.view!!.findViewById<TextView>(R.id.tv_project_mount)
                    .setText(t?.programTotal.toString())

                this@MonitorMatchFragment.view!!.findViewById<TextView>(R.id.tv_match_times)
                    .setText(t?.matchTotal.toString())
            }
        })
    }
}

/*
 * Shows one project's detail: it loads the project from the server by the "projectID" extra, fills
 * the company header, and drives a tabbed ViewPager2 of fragments plus several bottom bars. The
 * visibility and labels of those bars come from the intent flags and the project's numeric
 * progress. onCreate reads the flags, builds the pager and listeners, then starts two parallel
 * requests for the project detail and the team status. The detail response stores the project and
 * refreshes this screen and every fragment. The public status methods post a new status, change
 * projectInfoResultBean.status in place and re-run refreshUI instead of fetching the project
 * again.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.ChangeProjectStatusBean
import com.pelriren.xinjianggong.monitor.beans.ProjectTeamStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.CompanyInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectTeamStatusResultBean
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectInstructionFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectPlanFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectProgressFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectWorkersFragment
import kotlinx.android.synthetic.main.activity_monitor_project_detail.*

class MonitorProjectDetailActivity : BaseActivity() {

    // Cancelled in onDestroy only after it has been assigned, because reading an unassigned
    // lateinit property throws.
    lateinit var countDownTimer: CountDownTimer

    // Chosen in getProjectDetail: the agent's phone when the agent name is non-empty, otherwise
    // the leader's phone.
    var agentPhone: String? = null
    // Taken from the detail response's company; until then the enterprise link click returns
    // without navigating.
    private var companyInfoResultBean: CompanyInfoResultBean? = null
    // From the "hasComplain" extra. When true, every progress band from 11 to 16 replaces the
    // tv_into label with "查看投诉" at full alpha. At progress 10 or above, the cancel/complain button
    // then shows a toast instead of opening ReportActivity.
    private var hasComplain: Boolean = false

    // Latest detail response. The status callbacks mutate its status field and then dereference it
    // with !!, so they expect the detail to have loaded first.
    var projectInfoResultBean: ProjectInfoResultBean? = null
    // Parallel to fragments by index, because the mediator labels tab i with tabNames[i] while the
    // adapter shows fragments[i]. Every removal drops index 0 from both lists together.
    val tabNames = arrayListOf("项目进度", "项目说明", "施工计划", "工人详情")
    // The progress fragment is first so that removeAt(0) drops it. Once it is gone, index 0 holds
    // the instruction fragment, which is why later code checks whether fragments[0] is still a
    // MonitorProjectProgressFragment.
    val fragments = arrayListOf<BaseFragment>(
        MonitorProjectProgressFragment(),
        MonitorProjectInstructionFragment(),
        MonitorProjectPlanFragment(),
        MonitorProjectWorkersFragment()
    )
    // Read-only mode. It removes the progress tab, hides the enterprise link and the match and
    // action bars, switches url to the general detail endpoint, and makes refreshUI skip all
    // progress-driven bar changes.
    private var onlySee = false
    // Base address for the detail request; the project id is appended directly, so it must end
    // with a slash. For example, id 57 requests ".../detail/57".
    private var url =
        "https://api.example:8082/api/worker/front/worker/program/workerleader/detail/"

    // Stays -1 until a detail response carries a programMatch, and is sent as-is in the status
    // beans and the cancel intents.
    var matchID = -1
    // Starts from the "projectID" extra (default 0) and is replaced by the id from the detail
    // response.
    var programID = -1
    // The current value is the default passed to getBooleanExtra, so the flag stays true when the
    // extra is absent.
    var canContact = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        this.setContentView(R.layout.activity_monitor_project_detail)
        onlySee = intent.getBooleanExtra("onlySee", false)
        canContact = intent.getBooleanExtra("canContact", canContact)
        hasComplain = intent.getBooleanExtra("hasComplain", false)
        // The complaint label is set here so it shows before the detail arrives; refreshUI sets it
        // again after it overwrites tv_into.
        if (this.hasComplain) {
            tv_into.text = "查看投诉"
            tv_into.alpha = 1F
        }
        // Must run before initView, so the adapter's first item count and the mediator's first
        // tabs already leave out the progress tab.
        if (onlySee) {
            fragments.removeAt(0)
            tabNames.removeAt(0)
            tv_enterprise_info.visibility = View.INVISIBLE
            ll_match.visibility = View.GONE
            ll_actions.visibility = View.GONE
            v_actions_mask.visibility = View.GONE
            url =
                "https://api.example:8082/api/worker/front/worker/program/detail/"
        }
        val title = intent.getStringExtra("projectName")
        if (title != null) {
            custom_action_bar.setTitle(title)
        }

        initView()

        setListeners()

        // The two requests run in parallel, and either may finish first. hasTeam reads
        // tv_into.text, which is only set by refreshUI after the detail arrives.
        this.programID = intent.getIntExtra("projectID", 0)
        getProjectDetail(programID)
        hasTeam(programID)
    }

    private fun setListeners() {
        // Toggles iv_cancel_match like a small popup under the more icon.
        iv_more.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                if (iv_cancel_match.visibility == View.VISIBLE) {
                    iv_cancel_match.visibility = View.GONE
                } else {
                    iv_cancel_match.visibility = View.VISIBLE
                }
            }
        })
        tv_enterprise_info.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                val intent = Intent(this@MonitorProjectDetailActivity, EnterpriseDetailActivity::class.java)
                // The elvis return leaves the click handler without starting the activity while
                // the company info is not loaded.
                intent.putExtra("companyInfo", companyInfoResultBean ?: return)
                startActivity(intent)
            }
        })
        iv_cancel_match.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                // Returns early if the detail is not loaded. Below progress 10 the button opens
                // the cancel screen with status "cancelagree" and request code 101. From 10 up it
                // acts as a complaint button and opens ReportActivity. For example, progress 9
                // opens the cancel screen and progress 12 opens the report.
                if ((projectInfoResultBean ?: return).progress < 10) {
                    val intent = Intent(this@MonitorProjectDetailActivity, MonitorCancelMatchActivity::class.java)
                    intent.putExtra("isRefuse", true)
                    intent.putExtra("matchID", matchID)
                    intent.putExtra("programID", programID)
                    intent.putExtra("status", "cancelagree")
                    // Code 101 is handled in onActivityResult; a RESULT_OK closes this screen.
                    this@MonitorProjectDetailActivity.startActivityForResult(intent, 101)
                } else {
                    if (hasComplain) {
                        ToastUtil.showMiddleToast("该项目还有投诉未处理\n请等待处理后再进行投诉")
                        return
                    }
                    val intent = Intent(this@MonitorProjectDetailActivity, ReportActivity::class.java)
                    // Sent as a Long here, while the cancel intents send programID as an Int, so
                    // each receiver must read the matching type.
                    intent.putExtra("programID", programID.toLong())
                    intent.putExtra("avatar", projectInfoResultBean?.company?.avatar)
                    intent.putExtra("name", projectInfoResultBean?.company?.name)
                    intent.putExtra("projectName", projectInfoResultBean?.name)
                    this@MonitorProjectDetailActivity.startActivity(intent)
                }
                // Hides the popup after either action; the complaint toast path returns before
                // reaching this line.
                iv_cancel_match.visibility = View.GONE
            }
        })
        tb_project.addOnTabSelectedListener(TabSelectedListener())
        tv_submit.setOnClickListener(SubmitClickListener(this))
        tv_exception.setOnClickListener(ExceptionClickListener(this))
        tv_call.setOnClickListener(CallClickListener(this))
        // Refusing an invite reuses the cancel screen with status "refuseinvite" and the same
        // request code 101.
        tv_refuse.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                val intent = Intent(this@MonitorProjectDetailActivity, MonitorCancelMatchActivity::class.java)
                intent.putExtra("isRefuse", true)
                intent.putExtra("matchID", matchID)
                intent.putExtra("programID", programID)
                intent.putExtra("status", "refuseinvite")
                this@MonitorProjectDetailActivity.startActivityForResult(intent, 101)
            }
        })
        tv_accept.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                agreeInvite()
            }
        })
        tv_into.setOnClickListener(IntoClickListener(this))
        tv_create_team.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                // Branches on the button's current label, which hasTeam and refreshUI set. "创建班组"
                // opens CreateTeamActivity with request 102, and an OK result reloads the detail
                // and the team status. The other two labels open TeamInfoActivity; the last one
                // adds onlySee. Any other label does nothing.
                if (tv_create_team.text == "创建班组") {
                    val intent = Intent(this@MonitorProjectDetailActivity, CreateTeamActivity::class.java)
                    intent.putExtra("projectInfo", projectInfoResultBean)
                    this@MonitorProjectDetailActivity.startActivityForResult(intent, 102)
                } else if (tv_create_team.text == "管理班组") {
                    val intent = Intent(this@MonitorProjectDetailActivity, TeamInfoActivity::class.java)
                    intent.putExtra("teamID", projectInfoResultBean?.teamID)
                    intent.putExtra("projectID", projectInfoResultBean?.id)
                    intent.putExtra("projectStatus", projectInfoResultBean?.status)
                    this@MonitorProjectDetailActivity.startActivity(intent)
                } else if (tv_create_team.text == "查看班组") {
                    val intent = Intent(this@MonitorProjectDetailActivity, TeamInfoActivity::class.java)
                    intent.putExtra("teamID", projectInfoResultBean?.teamID)
                    intent.putExtra("projectID", projectInfoResultBean?.id)
                    intent.putExtra("projectStatus", projectInfoResultBean?.status)
                    intent.putExtra("onlySee", true)
                    this@MonitorProjectDetailActivity.startActivity(intent)
                }
            }
        })
        iv_complain.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                // The complaint icon reuses the more icon's popup toggle.
                iv_more.callOnClick()
            }
        })
        tv_evaluate.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                val intent = Intent(this@MonitorProjectDetailActivity, RateCompanyAndWorkersActivity::class.java)
                intent.putExtra("projectInfo", projectInfoResultBean)
                this@MonitorProjectDetailActivity.startActivity(intent)
            }
        })
    }

    private fun initView() {


        vp2_project.adapter = object : FragmentStateAdapter(this@MonitorProjectDetailActivity) {
            override fun getItemCount() = fragments.size

            override fun createFragment(position: Int): Fragment {
                // Returns the stored instance, so refreshUI calls on the fragments list reach the
                // fragments the pager shows.
                return fragments[position]
            }

            // Stable ids per fragment type, so removing a tab re-creates the pages correctly
            override fun getItemId(position: Int): Long {
                // With all four tabs the ids are -1, 1, 2 and 3. After the progress fragment is
                // removed they become 1, 2 and 3, so no surviving page takes over a removed page's
                // id.
                return when (fragments[position]) {
                    is MonitorProjectProgressFragment -> -1
                    is MonitorProjectInstructionFragment -> 1
                    is MonitorProjectPlanFragment -> 2
                    is MonitorProjectWorkersFragment -> 3
                    else -> 100
                }
            }

            override fun containsItem(itemId: Long): Boolean {
                // Must agree with getItemId. FragmentStateAdapter asks this to decide whether to
                // keep a created fragment, so id -1 reports false after the progress tab is
                // removed and that fragment is dropped.
                return (0 until itemCount).any { getItemId(it) == itemId }
            }
        }

        // The mediator labels tabs from tabNames by position and rebuilds them when the adapter
        // reports a data change, which is why each removal also calls notifyDataSetChanged.
        TabLayoutMediator(tb_project, vp2_project, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = tabNames[position]
            }
        }).attach()



    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }

    private fun getProjectDetail(projectID: Int) {
        MyProgressDialog.showMessage("")
        HttpUtil.get(
            url + projectID, object : HttpCallBack<ProjectInfoResultBean>() {
                override fun onStatusOk(t: ProjectInfoResultBean) {
                    super.onStatusOk(t)
                    projectInfoResultBean = t
                    // Without a programMatch, matchID keeps its previous value.
                    if (t.programMatch != null) {
                        matchID = t.programMatch!!.id
                    }
                    // Replaces the intent's id with the server's, so all later requests use the
                    // response id.
                    this@MonitorProjectDetailActivity.programID = t.id
                    this@MonitorProjectDetailActivity.companyInfoResultBean = t.company
                    Glide.with(this@MonitorProjectDetailActivity)
                        .load(t.company?.avatar)
                        .error(R.mipmap.img_enterprise_touxiang)
                        .into(iv_head_portrait)
                    tv_enterprise_name.text = t.company?.name
                    // Example: with an empty agent, the contact line shows the leader's name and
                    // agentPhone takes leaderPhone.
                    if (StringUtil.isEmpty(t.company?.agent)) {
                        tv_contacts.text = "联系人：${t.company?.leader}"
                        agentPhone = t.company?.leaderPhone
                    } else {
                        tv_contacts.text = "联系人：${t.company?.agent}"
                        agentPhone = t.company?.agentPhone
                    }
                    // The activity refreshes first, and its refreshUI may remove the progress
                    // fragment from the list, so the loop below does not refresh that removed
                    // fragment.
                    this@MonitorProjectDetailActivity.refreshUI(t)
                    for (fragment in fragments) {
                        fragment.refreshUI(t)
                    }
                }


            }
        )
    }

    // Sets bar visibility and labels from status and progress. The progress chain is tested in
    // order, so each band starts just above the previous bound: 4 or less, 5 to 9, 10, 11 to 12,
    // then 13, 14, 15, 16 and 17 or more. It is also re-run after local status changes without a
    // new fetch.
    fun refreshUI(t: ProjectInfoResultBean) {
        // "查看评价" is set only when both rate flags are "y".
        if (t.workerRateFlag == "y" && t.workerTeamRateFlag == "y") {
            tv_evaluate.text = "查看评价"
        }
        // When not onlySee, the progress chain below sets every bar again, so in that mode only
        // the tab removal in this block lasts.
        if (t.status == "inviting") {
            if (!onlySee) {
                fragments.removeAt(0)
                tabNames.removeAt(0)
                vp2_project.adapter?.notifyDataSetChanged()
                ll_match.visibility = View.VISIBLE
            }
            ll_actions.visibility = View.GONE
            v_actions_mask.visibility = View.GONE
        } else {
            ll_match.visibility = View.GONE
            if (!onlySee) {
                ll_actions.visibility = View.VISIBLE
                // The mask covers the action bar up to progress 8. For example, 8 shows the mask
                // and 9 hides it.
                if (t.progress <= 8) {
                    v_actions_mask.visibility = View.VISIBLE
                } else {
                    v_actions_mask.visibility = View.GONE
                }
            }
        }

        if (!onlySee) {
            if (t.progress >= 10) {
                // Matches the click handler, which treats the button as a complaint button from
                // progress 10 up; hasTeam also sets this icon when a team exists.
                iv_cancel_match.setImageResource(R.mipmap.icon_complain_enterprise)
            }

            // The type check keeps a repeated call from removing a tab that is not the progress
            // tab.
            if (t.progress <= 5 && fragments[0] is MonitorProjectProgressFragment) {
                fragments.removeAt(0)
                tabNames.removeAt(0)
                vp2_project.adapter?.notifyDataSetChanged()
            }
            // Example: progress 7 takes the second branch, 10 the third, and 11 or 12 the fourth.
            if (t.progress <= 4) {
                ll_match.visibility = View.VISIBLE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.GONE
            } else if (t.progress < 10) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.VISIBLE
                if (t.progress <= 8) {
                    v_actions_mask.visibility = View.VISIBLE
                } else {
                    v_actions_mask.visibility = View.GONE
                }
                ll_team_actions.visibility = View.GONE
            } else if (t.progress <= 10) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
            } else if (t.progress <= 12) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
                tv_into.text = "提交验工"
                // Checked after the label is set, so the complaint label wins in every band from
                // 11 to 16.
                if (hasComplain) {
                    tv_into.text = "查看投诉"
                    tv_into.alpha = 1F
                }
            } else if (t.progress == 13) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
                tv_into.text = "等待验工结果"
                // Alpha 0.3 dims the waiting label. hasTeam leaves the alpha alone for this label
                // and "等待企业确认操作".
                tv_into.alpha = 0.3F
                if (hasComplain) {
                    tv_into.text = "查看投诉"
                    tv_into.alpha = 1F
                }
            } else if (t.progress == 14) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
                tv_into.text = "重新提交验工"
                if (hasComplain) {
                    tv_into.text = "查看投诉"
                    tv_into.alpha = 1F
                }
            } else if (t.progress == 15) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
                tv_into.alpha = 0.3F
                tv_into.text = "等待企业确认操作"
                // From progress 15 the team button opens the team screen in read-only mode.
                tv_create_team.text = "查看班组"
                if (hasComplain) {
                    tv_into.text = "查看投诉"
                    tv_into.alpha = 1F
                }
            } else if (t.progress == 16) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.VISIBLE
                tv_into.alpha = 1F
                tv_into.text = "确认尾款"
                tv_create_team.text = "查看班组"
                if (hasComplain) {
                    tv_into.text = "查看投诉"
                    tv_into.alpha = 1F
                }
            } else if (t.progress >= 17) {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.GONE
                tv_evaluate.visibility = View.VISIBLE
            } else {
                ll_match.visibility = View.GONE
                ll_actions.visibility = View.GONE
                v_actions_mask.visibility = View.GONE
                ll_team_actions.visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 101 comes from the cancel and refuse screens and closes this screen. 102 comes from
            // team creation and reloads the detail and the team status.
            when (requestCode) {
                101 -> {
                    ll_match.visibility = View.GONE
                    this@MonitorProjectDetailActivity.finish()
                }
                102 -> {
                    getProjectDetail(programID)
                    hasTeam(programID)
                }
            }

        }
    }

    private fun agreeInvite() {
        MyProgressDialog.showMessage("")
        // Posts status "agree" with the current matchID and programID, which stay -1 or the intent
        // id if the detail has not loaded. The response goes to AgreeInviteCallback with this
        // activity.
        val bean = ChangeProjectStatusBean()
        bean.matchID = matchID
        bean.programID = programID
        bean.status = "agree"
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/update/status",
            bean.jsonString,
            AgreeInviteCallback(this)
        )
    }

    // Posts "matchsuc". On success it changes the status in place, refreshes the progress fragment
    // only while it is still at index 0, then re-runs refreshUI.
    fun acceptContract() {
        MyProgressDialog.showMessage("")
        val bean = ChangeProjectStatusBean()
        bean.matchID = matchID
        bean.programID = programID
        bean.status = "matchsuc"
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/update/status",
            bean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    ToastUtil.showMiddleToast("已确认合同")
                    projectInfoResultBean?.status = "matchsuc"
                    if (fragments[0] is MonitorProjectProgressFragment) {
                        fragments[0].refreshUI(projectInfoResultBean)
                    }
                    refreshUI(projectInfoResultBean!!)
                }
            })

    }

    fun intoWork() {
        // Uses the teamID of the loaded detail; the team lookup result goes to GetTeamInfoCallback
        // with this activity.
        getTeamInfo(projectInfoResultBean?.teamID)
    }

    private fun getTeamInfo(teamId: Long?) {
        MyProgressDialog.showMessage("")
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/workerteam/analyse/$teamId",
            GetTeamInfoCallback(this)
        )
    }

    // Asks whether the project has any team. A positive total swaps in the complaint icon, gives
    // the team button its managed look, and raises tv_into to full alpha unless it shows one of
    // the two waiting labels. This callback and refreshUI both write tv_create_team, so whichever
    // runs last decides its label.
    private fun hasTeam(projectID: Int) {
        val bean = ProjectTeamStatusBean()
        bean.programID = projectID
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/workerteam/program/getStatus",
            bean.jsonString,
            object : HttpCallBack<ProjectTeamStatusResultBean>() {
                override fun onStatusOk(t: ProjectTeamStatusResultBean?) {
                    super.onStatusOk(t)
                    // A total of zero changes nothing, so the team button keeps whatever label and
                    // style it had.
                    if (t?.total!! > 0) {
                        iv_cancel_match.setImageResource(R.mipmap.icon_complain_enterprise)
                        tv_create_team.setTextColor(resources.getColor(R.color.fontBlack))
                        tv_create_team.setBackgroundResource(R.color.bgWhite)
                        if ("等待验工结果" != tv_into.text && "等待企业确认操作" != tv_into.text) {
                            tv_into.alpha = 1F
                        }
                        // "确认尾款" is the progress-16 label, which pairs with a read-only team
                        // button; every other label gets "管理班组".
                        if ("确认尾款" == tv_into.text) {
                            tv_create_team.text = "查看班组"
                        } else {
                            tv_create_team.text = "管理班组"
                        }
                    }
                }
            }
        )
    }

    fun inspectionWork() {
        // Posts "beinspect". Only the status changes in place; progress does not, so the refreshUI
        // call below still picks labels by the stored progress band.
        MyProgressDialog.showMessage("")
        val bean = ChangeProjectStatusBean()
        bean.matchID = matchID
        bean.programID = programID
        bean.status = "beinspect"
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/update/status",
            bean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    projectInfoResultBean?.status = "beinspect"
                    if (fragments[0] is MonitorProjectProgressFragment) {
                        fragments[0].refreshUI(projectInfoResultBean)
                        tv_into.text = "等待验工结果"
                        tv_into.alpha = 0.3F
                    }
                    refreshUI(projectInfoResultBean!!)

                    // Applied after refreshUI so a pending complaint keeps "查看投诉" on the button.
                    if (hasComplain) {
                        tv_into.text = "查看投诉"
                        tv_into.alpha = 1F
                    }
                    DialogUtil.dismiss()
                }
            })
    }

    // Posts "beupload", changes the status in place, re-runs refreshUI and shows a toast on
    // success.
    fun beupload() {
        MyProgressDialog.showMessage("")
        val bean = ChangeProjectStatusBean()
        bean.matchID = matchID
        bean.programID = programID
        bean.status = "beupload"
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/update/status",
            bean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    projectInfoResultBean?.status = "beupload"
                    refreshUI(projectInfoResultBean!!)
                    ToastUtil.showMiddleToast("已通知项目方重新上传合同")
                }
            })
    }

    // Posts "settleconfirm". The evaluate button is shown and the team bar hidden only while the
    // progress fragment is still at index 0, before refreshUI runs again.
    fun confirmSalary() {
        MyProgressDialog.showMessage("")
        val bean = ChangeProjectStatusBean()
        bean.matchID = matchID
        bean.programID = programID
        bean.status = "settleconfirm"
        HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/update/status",
            bean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    projectInfoResultBean?.status = "settleconfirm"
                    if (fragments[0] is MonitorProjectProgressFragment) {
                        fragments[0].refreshUI(projectInfoResultBean)
                        tv_evaluate.visibility = View.VISIBLE
                        ll_team_actions.visibility = View.GONE
                    }
                    refreshUI(projectInfoResultBean!!)
                    DialogUtil.dismiss()
                }
            })
    }
}

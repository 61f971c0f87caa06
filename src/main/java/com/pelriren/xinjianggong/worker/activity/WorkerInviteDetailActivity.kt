/*
 * Shows a worker one team invitation, built from a ProjectInfoResultBean passed in the intent, and
 * lets the worker accept or refuse it, call the team leader or open related team screens. onCreate
 * reads the extras, then initView fills the views and picks which action panel shows, setListeners
 * wires the buttons, and getProjectDetail fetches server data that overwrites some of those
 * fields. changeInviteStatusBean is shared state: onCreate sets its inviteID once, and
 * changeInviteStatus sets its inviteFlag before each post. Every network callback writes straight
 * into views looked up by id, so the layout must contain all those ids.
 */
package com.pelriren.xinjianggong.worker.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.CustomActionBar
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.ChangeInviteStatusBean
import com.pelriren.xinjianggong.monitor.beans.NoticeBean
import com.pelriren.xinjianggong.monitor.beans.ProjectStatusLogBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.NoticeResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectStatusLogResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCompletedProjectResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil

/**
 * Needs the "projectInfo" extra and reads an optional "onlySee" flag that defaults to false.
 */
class WorkerInviteDetailActivity : BaseActivity() {

    private var projectInfoResultBean: ProjectInfoResultBean? = null
    /**
     * When true, both action panels stay hidden whatever the invitation status, so the screen is
     * view-only.
     */
    private var onlySee = false
    /**
     * Request body reused for both accept and refuse; only inviteFlag changes between calls.
     */
    private val changeInviteStatusBean = ChangeInviteStatusBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_worker_invite_detail)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        projectInfoResultBean = intent.getSerializableExtra("projectInfo") as ProjectInfoResultBean
        onlySee = intent.getBooleanExtra("onlySee", false)
        // Throws if the bean has no id. This must run before any button can call
        // changeInviteStatus, or the request would go out without an inviteID.
        changeInviteStatusBean.inviteID = projectInfoResultBean?.id!!.toLong()

        // initView runs before getProjectDetail, so the detail reply wins for the member count,
        // address and invite date that both of them set.
        initView()

        setListeners()
        getProjectDetail()
    }

    /**
     * Makes the notice row visible first, then posts the team's teamID. When rows come back, only
     * the first row is used: its createDate formatted as yyyy.MM.dd, a space, then its content.
     * With no rows the row stays visible but gets no text and no click handler.
     */
    private fun getNotice() {
        findViewById<LinearLayout>(R.id.ll_notice_invite).visibility = View.VISIBLE
        val noticeBean = NoticeBean()
        noticeBean.teamID = projectInfoResultBean!!.teamID
        LogUtil.e("teamID", "" + projectInfoResultBean!!.teamID)
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/workerteampopup/list",
            noticeBean.jsonString,
            object : HttpCallBack<PagingResultBean<NoticeResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<NoticeResultBean>) {
                    super.onStatusOk(t)
                    // A null rows list counts as empty, so the !! on rows below is only reached
                    // when it holds at least one entry.
                    if ((t.rows?.size ?: 0) > 0) {
                        findViewById<TextView>(R.id.tv_notice_invite).text =
                            "${DateUtil.convertDate(t.rows!![0].createDate, "yyyy.MM.dd")} ${t.rows!![0].content}"
                        findViewById<TextView>(R.id.tv_notice_detail_invite).visibility =
                            View.VISIBLE
                        // The click handler captures the reply t. The dialog therefore shows the
                        // full content of the same first row whose text the row displays.
                        findViewById<LinearLayout>(R.id.ll_notice_invite).setOnClickListener(
                            object :
                                CustomOnClickListener<Any>() {
                                override fun onCustomClick(v: View?) {
                                    val contentView =
                                        LayoutInflater.from(this@WorkerInviteDetailActivity)
                                            .inflate(R.layout.dialog_team_notice, null)
                                    contentView.findViewById<TextView>(R.id.tv_notice).text =
                                        t.rows!![0].content
                                    contentView.findViewById<ImageView>(R.id.iv_close)
                                        .setOnClickListener(object : CustomOnClickListener<Any>() {
                                            override fun onCustomClick(v: View?) {
                                                DialogUtil.dismiss()
                                            }
                                        })
                                    DialogUtil.showDialog(contentView)
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Posts the project's programID together with one status key, and writes that status's log
     * date into the given view. The first log entry wins. The format yyyy.M.dd leaves the month
     * unpadded but pads the day, so month 3, day 5 prints as 3.05 after the year.
     */
    private fun getProjectStatusLogs(status: String, textView: TextView?) {
        val projectStatusLogBean = ProjectStatusLogBean()
        projectStatusLogBean.programID = projectInfoResultBean?.programID!!
        projectStatusLogBean.status = status
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/logs/detailByPid",
            projectStatusLogBean.jsonString,
            object : HttpCallBack<ProjectStatusLogResultBean>() {
                // Throws if the callback delivers a null list; only an empty list takes the else
                // branch.
                override fun onStatusOk4List(t: MutableList<ProjectStatusLogResultBean>?) {
                    super.onStatusOk4List(t)
                    if (t!!.size > 0) {
                        textView?.text = DateUtil.convertDate(t[0].createDate, "yyyy.M.dd")
                        textView?.visibility = View.VISIBLE
                    } else {
                        // With no log, the view still gets the project's entry date, but INVISIBLE
                        // keeps it hidden while it holds its space in the layout.
                        textView?.text = DateUtil.convertDate(
                            projectInfoResultBean?.programIntoDate,
                            "yyyy.M.dd"
                        )
                        textView?.visibility = View.INVISIBLE
                    }
                }

            }
        )
    }

    /**
     * Fills the header and info fields from the intent bean, then chooses panels. With onlySee,
     * both panels are hidden and the notice loads. Status "a" shows the invited panel and loads
     * the notice. Any other status shows the inviting panel with no notice. It then colours the
     * progress nodes.
     */
    private fun initView() {
        findViewById<CustomActionBar>(R.id.custom_action_bar).title =
            projectInfoResultBean?.teamName
        if (onlySee) {
            findViewById<LinearLayout>(R.id.ll_invited).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_inviting).visibility = View.GONE
            getNotice()
        } else {
            if (projectInfoResultBean?.status == "a") {
                findViewById<LinearLayout>(R.id.ll_invited).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_inviting).visibility = View.GONE
                getNotice()
            } else {
                findViewById<LinearLayout>(R.id.ll_invited).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_inviting).visibility = View.VISIBLE
            }
        }
        // When the avatar is null or fails to load, Glide shows the default head logo.
        Glide.with(this).load(projectInfoResultBean?.workerLeaderAvatar)
            .error(R.mipmap.icon_monitor_head_logo).into(findViewById(R.id.iv_monitor_logo))
        findViewById<TextView>(R.id.tv_monitor_name).text = projectInfoResultBean?.workerLeaderName
        findViewById<TextView>(R.id.tv_workers_num).text =
            "班组成员" + projectInfoResultBean?.workerNum + "人"
        findViewById<TextView>(R.id.tv_categories).text =
            projectInfoResultBean?.workerCatalogNames
        findViewById<TextView>(R.id.tv_salary).text = projectInfoResultBean?.salary
        findViewById<TextView>(R.id.tv_secycle).text = projectInfoResultBean?.teamSecycle
        findViewById<TextView>(R.id.tv_setime).text = projectInfoResultBean?.teamSetime
        findViewById<TextView>(R.id.tv_project_name).text = projectInfoResultBean?.programName
        findViewById<TextView>(R.id.tv_company_name).text = projectInfoResultBean?.companyName
        findViewById<TextView>(R.id.tv_address).text = projectInfoResultBean?.address
        findViewById<TextView>(R.id.tv_inviteWorkerDate).text =
            projectInfoResultBean?.inviteWorkerDate
        findViewById<TextView>(R.id.programIntoDate).text =
            projectInfoResultBean?.programIntoDate
        findViewById<TextView>(R.id.programBuildDate).text =
            projectInfoResultBean?.programBuildDate
        findViewById<TextView>(R.id.teamDinner).text = projectInfoResultBean?.teamDinner
        findViewById<TextView>(R.id.teamStay).text = projectInfoResultBean?.teamStay
        // The first node's date is always requested, whatever programStatus is.
        getProjectStatusLogs("agree", findViewById(R.id.tv_date_01))
        // Highlight the progress nodes reached by the project's current status
        projectInfoResultBean?.programStatus?.let {
            // The six statuses in the first branch fill both progress bars, turn nodes 2 and 3
            // blue and fetch their dates. The four in the second branch fill only the first bar
            // and node 2. Any other value, or a null programStatus, leaves only node 1 marked.
            when (it) {
                "cancel", "finish", "inspected", "close", "settleconfirm", "besettle" -> {
                    findViewById<View>(R.id.v_progress_01).setBackgroundColor(resources.getColor(com.pelriren.jpushlibrary.R.color.bgBlue))
                    findViewById<View>(R.id.v_progress_02).setBackgroundColor(resources.getColor(com.pelriren.jpushlibrary.R.color.bgBlue))
                    getProjectStatusLogs(
                        "intoed",
                        findViewById(R.id.tv_date_02)
                    )
                    getProjectStatusLogs(
                        "beinspect",
                        findViewById(R.id.tv_date_03)
                    )
                    findViewById<ImageView>(R.id.iv_node_02).setImageResource(com.pelriren.baselibrary.R.mipmap.icon_number_2_blue)
                    findViewById<ImageView>(R.id.iv_node_03).setImageResource(com.pelriren.baselibrary.R.mipmap.icon_number_3_blue)
                    findViewById<TextView>(R.id.tv_status_02).setTextColor(resources.getColor(com.pelriren.baselibrary.R.color.fontBlack))
                    findViewById<TextView>(R.id.tv_status_03).setTextColor(resources.getColor(com.pelriren.baselibrary.R.color.fontBlack))
                    // Hides the invited panel even when initView showed it for status "a", so
                    // leave, members and notice actions disappear once the project has reached
                    // these statuses.
                    findViewById<LinearLayout>(R.id.ll_invited).visibility = View.GONE
                }
                "building", "intoed", "beinspect", "noinspect" -> {
                    findViewById<View>(R.id.v_progress_01).setBackgroundColor(resources.getColor(com.pelriren.jpushlibrary.R.color.bgBlue))
                    findViewById<ImageView>(R.id.iv_node_02).setImageResource(com.pelriren.baselibrary.R.mipmap.icon_number_2_blue)
                    findViewById<TextView>(R.id.tv_status_02).setTextColor(resources.getColor(com.pelriren.baselibrary.R.color.fontBlack))
                    getProjectStatusLogs(
                        "intoed",
                        findViewById(R.id.tv_date_02)
                    )
                }

            }
        }
    }

    /**
     * Attaches one click handler per button. Accept and refuse go through a confirmation dialog
     * before changeInviteStatus runs; the other buttons open screens keyed by team or leader id.
     */
    private fun setListeners() {
        findViewById<TextView>(R.id.tv_phone).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Passes the leader's phone, which may be null, to DialogUtil.showPhoneCall.
                DialogUtil.showPhoneCall(
                    this@WorkerInviteDetailActivity,
                    projectInfoResultBean?.workerLeaderPhone
                )
            }
        })
        // Refusing first shows a dialog urging a call to the team leader. Only the listener passed
        // to it sends flag "r" and closes the dialog.
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                DialogUtil.showDialog(
                    "务工不易，您不妨和班组长电话沟通一下",
                    "",
                    "返回再看看",
                    "确认不合适",
                    true,
                    object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View?) {
                            changeInviteStatus("r")
                            DialogUtil.dismiss()
                        }
                    })
            }
        })
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // When AccountUtil.isOutDate() is true, accepting is blocked: the dialog offers
                // only a route to WorkerMatchSettingsActivity and no status is sent.
                if (AccountUtil.isOutDate())
                    DialogUtil.showDialogSimple(
                        "资质过期提醒",
                        "您的证件已失效，为确保企业权益，目前暂无法接受应工，请您尽快更新个人证件，重新认证后可恢复账号正常使用。",
                        3,
                        "前往更新",
                        object :
                            CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View?) {
                                DialogUtil.dismiss()
                                startActivity(
                                    Intent(
                                        this@WorkerInviteDetailActivity,
                                        WorkerMatchSettingsActivity::class.java
                                    )
                                )
                            }
                        }
                    )
                else
                    DialogUtil.showDialog(
                        "平台提示",
                        "您正在接受班组邀请。在接受邀请前，请您务必沟通薪资事宜。例如：关于薪资金额、结算方式、结算周期等等。如有班组长代领薪资的情况，还请您与班组长达成纸质协议或约定。",
                        3,
                        null,
                        "我再看看",
                        "确认无误",
                        true,
                        object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(v: View?) {
                                changeInviteStatus("a")
                                DialogUtil.dismiss()
                            }
                        }
                    )
            }
        })
        // LeaveActivity and TeamMembersActivity both receive the team through a "teamID" extra.
        findViewById<TextView>(R.id.tv_leave).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                startActivity(
                    Intent(
                        this@WorkerInviteDetailActivity,
                        LeaveActivity::class.java
                    ).putExtra("teamID", projectInfoResultBean?.teamID)
                )
            }
        })
        findViewById<TextView>(R.id.tv_members).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                startActivity(
                    Intent(
                        this@WorkerInviteDetailActivity,
                        TeamMembersActivity::class.java
                    ).putExtra("teamID", projectInfoResultBean?.teamID)
                )
            }
        })
        // Opens the leader's card in view-only mode. The leader id is converted to Long, so the
        // receiver must read it as a Long extra.
        findViewById<TextView>(R.id.tv_see_monitor_card).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                startActivity(
                    Intent(
                        this@WorkerInviteDetailActivity,
                        MonitorCard2Activity::class.java
                    ).putExtra(
                        "monitorID",
                        projectInfoResultBean?.workerLeaderID?.toLong()
                    ).putExtra("onlySee", true)
                )
            }
        })
    }

    /**
     * Public so dialogs can trigger it. It stores the flag in the shared bean and posts it with
     * the inviteID set in onCreate. Only a success reply closes this screen and shows a toast; on
     * any other reply the screen stays open.
     */
    fun changeInviteStatus(type: String) {
        changeInviteStatusBean.inviteFlag = type
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/workerteam/invite/status/update",
            changeInviteStatusBean.getJsonString(),
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    // finish() runs before the toast, so the toast shows over whichever screen
                    // comes back into view.
                    finish()
                    ToastUtil.showMiddleToast("操作成功")
                }

            }
        )

    }

    /**
     * GETs team and project details with the teamID appended to the path. A reply overwrites the
     * member count, address and invite date that initView set, and fills tv_programConstruction,
     * which nothing else sets.
     */
    private fun getProjectDetail() {
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/workerteam/worker/proAndTeamDetail/" + "${projectInfoResultBean?.teamID}",
            object : HttpCallBack<WorkerCompletedProjectResultBean>() {
                override fun onStatusOk(t: WorkerCompletedProjectResultBean) {
                    super.onStatusOk(t)
                    // Uses the server's teamWorkerCount in place of the intent bean's workerNum,
                    // wrapped in the same label text.
                    findViewById<TextView>(R.id.tv_workers_num).text =
                        "班组成员" + t.teamWorkerCount + "人"
                    findViewById<TextView>(R.id.tv_address).text = t.programAddress
                    findViewById<TextView>(R.id.tv_inviteWorkerDate).text = t.createDate
                    findViewById<TextView>(R.id.tv_programConstruction).text =
                        t.programConstruction
                }

            }
        )
    }
}

/*
 * Shows one team's project details, a three-node progress indicator, the latest team notice and a
 * badge for unseen leave requests, and links to the screens that manage the team. onCreate reads
 * the intent extras, derives the progress step from the project status, styles the nodes, wires
 * the click listeners and starts the team-detail and leave-request requests. onResume refreshes
 * the notice each time the screen comes back to the front. Each request fills its views from its
 * HttpCallBack, and the detail response is cached in teamDetailResultBean so the invite screen can
 * receive it. The teamID extra is what identifies the team to the notice, leave and worker
 * screens.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.widget.CustomActionBar
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.LeaveListBean
import com.pelriren.xinjianggong.monitor.beans.NoticeBean
import com.pelriren.xinjianggong.monitor.beans.TeamDetailBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.LeaveListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.NoticeResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TeamDetailResultBean

class TeamInfoActivity : BaseActivity() {

    /**
     * Status string from the intent; ProjectInfoResultBean.getStatusIndex turns it into the index
     * that picks the step.
     */
    private var projectStatus = ""
    /**
     * Progress node reached, from 1 to 3; initView recolours every node up to and including this
     * one.
     */
    private var step = 1
    private var projectID = 0
    private var teamID: Long = 0
    /**
     * When true, the invite-worker area is hidden and the flag is forwarded to the worker-manager
     * screen.
     */
    private var onlySee = false
    /**
     * Last team-detail response; it stays null until getTeamDetail succeeds.
     */
    private var teamDetailResultBean: TeamDetailResultBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_info)
        projectID = intent.getIntExtra("projectID", 0)
        teamID = intent.getLongExtra("teamID", 0)
        onlySee = intent.getBooleanExtra("onlySee", false)
        if (onlySee) {
            findViewById<LinearLayout>(R.id.ll_invite_worker_container).visibility = View.GONE
        }
        // The string template turns a missing extra into the text "null" rather than a null
        // reference, so projectStatus is never null.
        projectStatus = "${intent.getStringExtra("projectStatus")}"

        val statusIndex = ProjectInfoResultBean.getStatusIndex(projectStatus)
        // Maps the status index onto three steps: up to 10 gives step 1, 11 and 12 give step 2,
        // and 13 or more gives step 3. For example, an index of 12 fails the first test, passes
        // the second and gives step 2.
        step = when {
            statusIndex <= 10 -> 1
            statusIndex < 13 -> 2
            else -> 3
        }

        // initView must run after step is set because it reads it; the network calls come last and
        // fill their views once the responses arrive.
        initView()
        setListeners()
        getTeamDetail(projectID)
        checkNewLeaveRequest()
    }

    override fun onResume() {
        super.onResume()
        getNotice()
    }

    private fun initView() {
        // Nodes start with their look from the layout. Step 2 recolours node 2 and the first
        // connector, and step 3 also recolours node 3 and the second connector, so step 3 shows
        // both.
        if (step >= 2) {
            findViewById<ImageView>(R.id.iv_node_02).setImageResource(R.mipmap.icon_number_2_blue)
            findViewById<TextView>(R.id.tv_node_02).setTextColor(resources.getColor(R.color.fontBlack))
            findViewById<TextView>(R.id.tv_node_02_tip).setTextColor(resources.getColor(R.color.fontBlack))
            findViewById<View>(R.id.v_progress_01).setBackgroundResource(R.color.bgBlue)

            if (step >= 3) {
                findViewById<ImageView>(R.id.iv_node_03).setImageResource(R.mipmap.icon_number_3_blue)
                findViewById<TextView>(R.id.tv_node_03).setTextColor(resources.getColor(R.color.fontBlack))
                findViewById<TextView>(R.id.tv_node_03_tip).setTextColor(resources.getColor(R.color.fontBlack))
                findViewById<View>(R.id.v_progress_02).setBackgroundResource(R.color.bgBlue)
            }
        }
    }

    private fun setListeners() {
        val actionBar = findViewById<CustomActionBar>(R.id.custom_action_bar)

        // The instruction link lives inside the custom action bar, so it is looked up through that
        // view.
        actionBar.findViewById<TextView>(R.id.tv_progress_instruction).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                DialogUtil.showTeamProgressInstruction()
            }
        })

        findViewById<LinearLayout>(R.id.ll_invite_worker).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                val intent = Intent(this@TeamInfoActivity, InviteWorkerActivity::class.java)
                intent.putExtra("teamID", teamID)
                // Forwards the cached detail response, which is still null if the detail request
                // has not returned yet.
                intent.putExtra("teamDetail", teamDetailResultBean)
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_workers_data_brief).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                val intent = Intent(this@TeamInfoActivity, WorkersDataBriefActivity::class.java)
                intent.putExtra("teamID", teamID)
                startActivity(intent)
                // Passing 0 for both animations switches off the window transition for this screen
                // change.
                this@TeamInfoActivity.overridePendingTransition(0, 0)
            }
        })

        findViewById<LinearLayout>(R.id.ll_publish_notice).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                val intent = Intent(this@TeamInfoActivity, TeamPublishNoticeActivity::class.java)
                intent.putExtra("teamID", teamID)
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_workers_manager).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                val intent = Intent(this@TeamInfoActivity, ManagerWorkersActivity::class.java)
                intent.putExtra("teamID", teamID)
                teamDetailResultBean?.programStatus = projectStatus
                intent.putExtra("onlySee", onlySee)
                startActivity(intent)

            }
        })

        findViewById<ConstraintLayout>(R.id.ll_request_for_leave).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                val intent =
                    Intent(this@TeamInfoActivity, WorkerRequestForLeaveActivity::class.java)
                intent.putExtra("teamID", teamID)
                startActivity(intent)
            }
        })
    }

    /**
     * Shows a progress message and posts the project ID; on success it caches the response and
     * fills the title and the info rows.
     */
    private fun getTeamDetail(projectID: Int) {
        MyProgressDialog.showMessage("")
        val bean = TeamDetailBean()
        bean.programID = projectID.toLong()
        HttpUtil.post("https://api.example:8082/api/worker/front/workerteam/program/getinfo", bean.jsonString,
            object :
                HttpCallBack<TeamDetailResultBean>() {
                override fun onStatusOk(t: TeamDetailResultBean) {
                    super.onStatusOk(t)
                    teamDetailResultBean = t

                    findViewById<CustomActionBar>(R.id.custom_action_bar).setTitle(t.name)
                    findViewById<TextView>(R.id.tv_project_name).text = t.programName
                    findViewById<TextView>(R.id.tv_construction).text = t.companyName
                    findViewById<TextView>(R.id.tv_into_date).text =
                        DateUtil.convertDate(t.intoDate, "yyyy年MM月dd日")
                    findViewById<TextView>(R.id.tv_secycle).text = t.secycle
                    findViewById<TextView>(R.id.tv_setime).text = t.setime
                    findViewById<TextView>(R.id.tv_dinner).text = t.dinner
                    findViewById<TextView>(R.id.tv_stay).text = t.stay

                }
            })
    }

    /**
     * Posts the team ID and shows only the first returned notice, as its date followed by its
     * content. With no rows, the notice views keep their previous state and no click handler is
     * added.
     */
    private fun getNotice() {
        val bean = NoticeBean()
        bean.teamID = teamID
        HttpUtil.post("https://api.example:8082/api/worker/front/workerteampopup/list", bean.jsonString, object :
            HttpCallBack<PagingResultBean<NoticeResultBean>>() {
            override fun onStatusOk(t: PagingResultBean<NoticeResultBean>) {
                super.onStatusOk(t)
                if (t.rows?.size!! > 0) {
                    findViewById<TextView>(R.id.tv_notice).text =
                        DateUtil.convertDate(
                            t.rows!![0].createDate,
                            "yyyy.MM.dd"
                        ) + " " + t.rows!![0].content
                    findViewById<TextView>(R.id.tv_notice_detail).visibility = View.VISIBLE
                    // The listener captures this response, so a tap opens a dialog with the full
                    // content of that same first notice.
                    findViewById<LinearLayout>(R.id.ll_notice).setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View) {
                            val dialogView =
                                LayoutInflater.from(this@TeamInfoActivity)
                                    .inflate(R.layout.dialog_team_notice, null)
                            dialogView.findViewById<TextView>(R.id.tv_notice).text =
                                t.rows!![0].content
                            dialogView.findViewById<ImageView>(R.id.iv_close)
                                .setOnClickListener(object :
                                    CustomOnClickListener<Any>() {
                                    override fun onCustomClick(view: View) {
                                        // The dialog is closed through DialogUtil, the same helper
                                        // that showed it.
                                        DialogUtil.dismiss()
                                    }
                                })
                            DialogUtil.showDialog(dialogView)
                        }
                    })
                }
            }
        })
    }

    /**
     * Asks for at most one leave request with status "w". It shows the new-request badge when that
     * request's creation time is later than the one stored in shared preferences.
     */
    private fun checkNewLeaveRequest(){
        val bean = LeaveListBean()
        bean.teamID = teamID
        bean.status = "w"
        bean.pageSize = 1
        HttpUtil.post("https://api.example:8082/api/worker/front/workerTeamLeave/workerleader/list", bean.jsonString, object:
        HttpCallBack<PagingResultBean<LeaveListResultBean>>(){
            override fun onStatusOk(t: PagingResultBean<LeaveListResultBean>) {
                super.onStatusOk(t)
                // With no rows, the badge keeps the visibility set in the layout.
                if(t.rows?.size!!>0){
                    // The stored time defaults to 0, so the first request ever seen always counts
                    // as new.
                    val lastDate = SharePreferenceUtil[SharePreferenceKeys.LAST_LEAVE_REQUEST,0L] as Long
                    val currentDate = DateUtil.getMilliseconds(t.rows!![0].createDate)
                    if(currentDate > lastDate){
                        // Storing the time here makes the badge show once per request. With a
                        // stored time of 1000 and a request at 2000, the badge becomes visible and
                        // 2000 is stored; the next onCreate compares 2000 with 2000 and hides it.
                        SharePreferenceUtil.put(SharePreferenceKeys.LAST_LEAVE_REQUEST, currentDate)
                        findViewById<ImageView>(R.id.iv_new_leave_request).visibility = View.VISIBLE
                    } else{
                        findViewById<ImageView>(R.id.iv_new_leave_request).visibility = View.INVISIBLE
                    }
                }
            }
        })
    }
}

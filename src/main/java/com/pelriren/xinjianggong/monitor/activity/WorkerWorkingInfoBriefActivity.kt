/*
 * Shows a dimmed overlay summarising one worker's membership in a team. onCreate dims the window
 * behind, inflates the layout, wires the close button and then posts the team and worker IDs as
 * JSON. A successful response fills the text views with pay, settlement, meal, lodging, join date
 * and leave totals.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkerMemberInfoBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerMemberInfoResultBean
import kotlinx.android.synthetic.main.activity_worker_working_info_brief.*

class WorkerWorkingInfoBriefActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window attributes are changed before setContentView: dimAmount 0.5 takes effect
        // together with FLAG_DIM_BEHIND, and the edited attributes are written back through
        // window.attributes.
        val lp = window.attributes
        lp.dimAmount = 0.5f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
        setContentView(R.layout.activity_worker_working_info_brief)
        setListeners()
        getMemberInfo()
    }

    private fun getMemberInfo() {
        MyProgressDialog.showMessage("")
        val bean = WorkerMemberInfoBean()
        // Both IDs fall back to 0 when the launching intent lacks the extra.
        bean.teamID = intent.getLongExtra("teamID", 0)
        bean.workerID = intent.getLongExtra("workerID", 0)
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/workerteam/team/getWorkerMemberinfo",
            bean.jsonString,
            object : HttpCallBack<WorkerMemberInfoResultBean>() {
                override fun onStatusOk(t: WorkerMemberInfoResultBean) {
                    super.onStatusOk(t)
                    tv_worker_name.text = t.workerName
                    tv_categories.text = t.workerCatalogNames
                    tv_salary.text = t.salary
                    // Settlement, meal and lodging come from the nested workerTeam; if it is null,
                    // the safe calls set these views to null text, so they show nothing.
                    tv_secycle.text = t.workerTeam?.secycle
                    tv_setime.text = t.workerTeam?.setime
                    tv_dinner.text = t.workerTeam?.dinner
                    tv_stay.text = t.workerTeam?.stay
                    tv_into_date.text = DateUtil.convertDate(t.createDate, "yyyy.MM.dd")
                    // Counts are shown with a unit suffix, so a totalTeamLeaveNum of 3 becomes
                    // "3次".
                    tv_leave_num.text = t.totalTeamLeaveNum.toString() + "次"
                    tv_leave_days.text = t.totalTeamLeaveDays.toString() + "天"
                }
            }
        )
    }

    private fun setListeners() {
        // Closing only finishes this overlay, returning to whatever screen launched it.
        iv_close.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                finish()
            }
        })
    }
}

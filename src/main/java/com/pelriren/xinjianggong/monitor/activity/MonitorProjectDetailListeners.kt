/*
 * Holds the click listeners and network callbacks of the project detail screen. Each one is given
 * the MonitorProjectDetailActivity and works through its fields and methods. Contract, completion
 * and final-payment actions first pass through the shared two-button confirm dialog.
 * AgreeInviteCallback marks the cached project "agree" and redraws the screen. GetTeamInfoCallback
 * posts the "intoed" status only when the team summary reports workers, then redraws the activity
 * and its first page.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.xinjianggong.monitor.beans.ChangeProjectStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkersDataBriefResultBean
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectProgressFragment
import kotlinx.android.synthetic.main.activity_monitor_project_detail.*

/**
 * 项目详情页的按钮与回调
 */

// 选中的标签加粗
class TabSelectedListener : TabLayout.OnTabSelectedListener {
    // Selecting and unselecting share setBold, so the same text views are restyled both ways.
    override fun onTabSelected(tab: TabLayout.Tab?) = setBold(tab, true)

    override fun onTabUnselected(tab: TabLayout.Tab?) = setBold(tab, false)

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    private fun setBold(tab: TabLayout.Tab?, bold: Boolean) {
        // Every TextView child of the tab's view is restyled. A null tab or view gives zero
        // iterations, so nothing changes.
        for (i in 0 until (tab?.view?.childCount ?: 0)) {
            (tab?.view?.getChildAt(i) as? TextView)?.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}

// 确认合同
class SubmitClickListener(private val activity: MonitorProjectDetailActivity) : CustomOnClickListener<Any>() {
    /**
     * DialogUtil.dismiss runs before acceptContract, so the dialog is closed before the activity
     * acts.
     */
    override fun onCustomClick(v: View?) = confirm("确认合同", "确认合同无误？", "确认") { DialogUtil.dismiss(); activity.acceptContract() }
}

// 合同有误，通知项目方重新上传
class ExceptionClickListener(private val activity: MonitorProjectDetailActivity) : CustomOnClickListener<Any>() {
    override fun onCustomClick(v: View?) = confirm("合同有误", "通知项目方重新上传合同？", "确认") { DialogUtil.dismiss(); activity.beupload() }
}

// 确认后执行 action
private fun confirm(title: String, content: String, confirm: String, action: () -> Unit) {
    // The cancel label is fixed. Only the confirm button runs action, and callers that want the
    // dialog closed call DialogUtil.dismiss inside it.
    DialogUtil.showDialog(title, content, "取消", confirm, object : CustomOnClickListener<Any>() {
        override fun onCustomClick(v: View?) = action()
    })
}

// 联系企业
class CallClickListener(private val activity: MonitorProjectDetailActivity) : CustomOnClickListener<Any>() {
    override fun onCustomClick(v: View?) {
        // When canContact is false, only a toast shows and agentPhone is never read.
        if (!activity.canContact) {
            ToastUtil.showMiddleToast("暂不能联系企业")
            return
        }
        DialogUtil.showPhoneCall(activity, activity.agentPhone)
    }
}

// 进场施工、提交验工、确认尾款、查看投诉
class IntoClickListener(private val activity: MonitorProjectDetailActivity) : CustomOnClickListener<Any>() {
    override fun onCustomClick(v: View?) {
        val into = activity.tv_into
        // Branches are tried in order on the button's text and alpha. "查看投诉" opens the credit
        // screen at any alpha. Any other dimmed button (alpha below 1) only toasts. Otherwise the
        // text picks a confirm dialog or intoWork. For example, "进场施工" at alpha 0.5 asks to create
        // a team first, and at alpha 1 it reaches intoWork.
        when {
            into.text == "查看投诉" -> activity.startActivity(Intent(activity, CreditActivity::class.java))
            into.alpha < 1F -> ToastUtil.showMiddleToast(if (into.text == "进场施工") "请先创建班组" else "请等待处理")
            into.text == "提交验工" || into.text == "重新提交验工" ->
                confirm("提交验工", "确认项目已完工并提交验工？", "提交") { activity.inspectionWork() }
            into.text == "确认尾款" -> confirm("确认尾款", "确认已收到项目尾款？", "确认") { activity.confirmSalary() }
            else -> activity.intoWork()
        }
    }
}

// 接受邀请
class AgreeInviteCallback(private val activity: MonitorProjectDetailActivity) : HttpCallBack<Any>() {
    /**
     * On success, the cached project info is marked "agree" locally and the screen is redrawn
     * without a refetch. refreshUI requires projectInfoResultBean to be non-null here.
     */
    override fun onlyStatusOk() {
        super.onlyStatusOk()
        ToastUtil.showMiddleToast("已接受邀请")
        activity.projectInfoResultBean?.status = "agree"
        activity.refreshUI(activity.projectInfoResultBean!!)
    }
}

// 班组有工人后才能进场
class GetTeamInfoCallback(private val activity: MonitorProjectDetailActivity) : HttpCallBack<WorkersDataBriefResultBean>() {
    override fun onStatusOk(t: WorkersDataBriefResultBean?) {
        super.onStatusOk(t)
        // A null result or a null count is taken as zero workers, so the status is left unchanged.
        if ((t?.workerTotal ?: 0) == 0) {
            ToastUtil.showMiddleToast("班组还没有工人，请先邀请工人")
            return
        }
        val bean = ChangeProjectStatusBean()
        bean.matchID = activity.matchID
        bean.programID = activity.programID
        bean.status = "intoed"
        HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/update/status", bean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ToastUtil.showMiddleToast("已确认入场")
                activity.projectInfoResultBean?.status = "intoed"
                // Only the first page is redrawn, and only when it is the progress fragment, so it
                // shows "intoed" too.
                if (activity.fragments[0] is MonitorProjectProgressFragment) {
                    activity.fragments[0].refreshUI(activity.projectInfoResultBean)
                }
                activity.refreshUI(activity.projectInfoResultBean!!)
            }
        })
    }
}

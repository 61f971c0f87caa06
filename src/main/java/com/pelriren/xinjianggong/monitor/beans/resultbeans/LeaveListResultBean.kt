/*
 * One leave request: worker, period and status strings, plus team-wide totals. The counts default
 * to 0, and every string may be null.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class LeaveListResultBean : DataBean() {
    var id: Long = 0
    var workerID: Long = 0
    var workerName: String? = null
    var workerAvatar: String? = null
    var content: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var createDate: String? = null
    //w 审批中 a 同意 r 拒绝
    var status: String? = null
    //组内累计请假次数
    var totalTeamLeaveNum: Int = 0
    //休息合计天数
    var totalTeamLeaveDays: Int = 0
}

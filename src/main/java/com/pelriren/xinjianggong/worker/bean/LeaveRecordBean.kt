/*
 * Extends PagingBean with a team ID that defaults to 0, plus nullable status, sDate and eDate
 * strings.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.xinjianggong.monitor.beans.PagingBean

class LeaveRecordBean : PagingBean() {
    var teamID: Long = 0
    var status: String? = null
    var sDate: String? = null
    var eDate: String? = null
}

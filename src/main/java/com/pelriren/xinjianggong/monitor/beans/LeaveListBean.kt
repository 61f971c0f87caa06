/*
 * Extends PagingBean with a team ID, a status, and sDate and eDate strings.
 */
package com.pelriren.xinjianggong.monitor.beans

class LeaveListBean : PagingBean() {
    var teamID: Long = 0
    var status: String? = null
    var sDate: String? = null
    var eDate: String? = null
}

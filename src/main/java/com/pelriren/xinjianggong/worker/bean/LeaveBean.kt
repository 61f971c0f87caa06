/*
 * Extends HttpBean with a team ID that defaults to 0, plus nullable sDate, eDate and content
 * strings.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.baselibrary.bean.HttpBean

class LeaveBean : HttpBean() {
    var teamID: Long = 0
    var sDate: String? = null
    var eDate: String? = null
    var content: String? = null
}

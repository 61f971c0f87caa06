/*
 * Holds one project-match record: its ids, step number, and a date and flag string for each of the
 * view, contact and invite stages.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

//匹配工程
class ProjectMatchResultBean : DataBean() {
    var id: Int = 0
    var accountID: Int = 0
    var programID: Int = 0
    var stepNum: Int = 0
    var createDate: String? = null
    var viewDate: String? = null
    var contactDate: String? = null
    var inviteDate: String? = null
    var viewFlag: String? = null
    var contactFlag: String? = null
    var inviteFlag: String? = null
}

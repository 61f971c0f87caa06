/*
 * Holds an account's identifiers and type, plus Long timespan fields for against, complaint,
 * complainted, program-finish and rate events, each zero until set.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class MonitorAccountStatusResultBean : DataBean() {
    var id: Int = 0
    var accountID: Int = 0
    var accountType: String? = null
    var companyID: Int = 0
    var againstAddTimespan: Long = 0
    var againstUpdateTimespan: Long = 0
    var complaintAddTimespan: Long = 0
    var complaintUpdateTimespan: Long = 0
    var complaintedAddTimespan: Long = 0
    var complaintedUpdateTimespan: Long = 0
    var programFinishTimespan: Long = 0
    var rateAddTimespan: Long = 0
}

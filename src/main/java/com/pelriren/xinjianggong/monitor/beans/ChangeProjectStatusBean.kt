/*
 * Carries a status, its cause text and cause type, and program and match IDs; unset fields stay
 * null or 0.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class ChangeProjectStatusBean : HttpBean() {
    var status: String? = null
    var cause: String? = null
    var causeTypeID: Int = 0
    var causeTypeName: String? = null
    var programID: Int = 0
    var matchID: Int = 0
}

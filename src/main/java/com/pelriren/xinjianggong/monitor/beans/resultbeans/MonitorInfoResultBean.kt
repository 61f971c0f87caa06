/*
 * Holds three Int counts for finished, ongoing and inviting totals, each defaulting to zero.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class MonitorInfoResultBean : DataBean() {
    var finishTotal: Int = 0
    var goingTotal: Int = 0
    var invitingTotal: Int = 0
}

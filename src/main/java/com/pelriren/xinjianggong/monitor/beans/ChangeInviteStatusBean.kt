/*
 * Holds an invite ID and an invite flag string, both unset by default.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class ChangeInviteStatusBean : HttpBean() {
    var inviteID: Long = 0
    var inviteFlag: String? = null
}

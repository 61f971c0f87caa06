/*
 * Holds a team name and program ID plus four string settings (setime, secycle, dinner, stay), all
 * null until set.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class CreateTeamBean : HttpBean() {
    var name: String? = null
    var programID: Long = 0
    var setime: String? = null
    var secycle: String? = null
    var dinner: String? = null
    var stay: String? = null
}

/*
 * Holds account, role type and code, plus a private device field fixed to ANDROID.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class MonitorLoginBean : HttpBean() {
    var account: String? = null
    var roleType: String? = null
    var vCode: String? = null
    private var device: String = "ANDROID"
}

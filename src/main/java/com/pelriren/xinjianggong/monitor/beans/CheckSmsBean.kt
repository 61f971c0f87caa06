/*
 * Holds a phone number, send type and verification code, all null by default.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class CheckSmsBean : HttpBean() {
    var phone: String? = null
    var sendType: String? = null
    var vCode: String? = null
}

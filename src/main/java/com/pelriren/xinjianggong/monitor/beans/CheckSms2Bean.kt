/*
 * Holds a verification code, leader name, leader phone and company ID, all unset until assigned.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class CheckSms2Bean : HttpBean() {
    var vCode: String? = null
    var leader: String? = null
    var leaderPhone: String? = null
    var companyID: Long = 0
}

/*
 * Holds a Float amount and a company ID, both zero by default.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class DepositApplyBean : HttpBean() {
    var amount: Float = 0f
    var companyID: Long = 0
}

/*
 * Holds only a company ID, which defaults to 0 until set.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class DepositDetailBean:HttpBean() {
    var companyID: Long = 0
}

/*
 * Holds only a program ID, which defaults to 0 until set.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class CompanyRateInfoBean : HttpBean() {
    var programID: Int = 0
}

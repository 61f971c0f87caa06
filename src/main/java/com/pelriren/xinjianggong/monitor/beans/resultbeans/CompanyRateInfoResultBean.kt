/*
 * The company's three float ratings, each defaulting to 0, plus optional content.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class CompanyRateInfoResultBean : DataBean() {
    var safeValue: Float = 0f
    var payValue: Float = 0f
    var cooperateValue: Float = 0f
    var content: String? = null
}

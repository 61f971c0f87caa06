/*
 * ID card recognition result. success defaults to false, and every text field, including
 * start_date and end_date, may be null.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * 身份证识别结果，正面给出姓名号码等，反面给出有效期
 */
class IDCardOcrResultBean : DataBean() {
    var success: Boolean = false
    var name: String? = null
    var num: String? = null
    var sex: String? = null
    var nationality: String? = null
    var birth: String? = null
    var address: String? = null
    var start_date: String? = null
    var end_date: String? = null
}

/*
 * Request body that is both an HttpBean and a BaseBean. Every field stays null until copied in,
 * and dates are kept as strings.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.BaseBean
import com.pelriren.baselibrary.bean.HttpBean

/**
 * 实名认证，字段取自身份证识别结果
 */
class RealNameUpdateBean : HttpBean(), BaseBean {
    //正反面地址，逗号分隔
    var idCardUrl: String? = null
    var realName: String? = null
    var cardNo: String? = null
    //证件有效期 yyyy-MM-dd
    var verifyDate: String? = null
    var birth: String? = null
    var nationality: String? = null
    var sex: String? = null
    var address: String? = null
}

/*
 * Request body carrying the new account and its vCode, both nullable.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

/**
 * 修改手机号
 */
class ModifyPrincipleBean : HttpBean() {
    var account: String? = null
    var vCode: String? = null
}

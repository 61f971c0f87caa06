/*
 * Response holding three bank account fields; each may be null.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.DataBean

/**
 * 平台设置：收取保证金的账户
 */
class SettingsResultBean : DataBean() {
    var bankOwner: String? = null
    var bankNo: String? = null
    var bankName: String? = null
}

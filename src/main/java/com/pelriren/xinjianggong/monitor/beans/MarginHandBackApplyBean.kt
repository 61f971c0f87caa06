/*
 * Request body pairing an id with bank name, number, owner and vCode, all nullable.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

/**
 * 申请退还保证金
 */
class MarginHandBackApplyBean : HttpBean() {
    var id: Long = 0
    var bankName: String? = null
    var bankNo: String? = null
    var bankOwner: String? = null
    var vCode: String? = null
}

/*
 * Request body with a single id field, which is 0 until set.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class DepositStatusBean : HttpBean() {
    var id: Long = 0
}

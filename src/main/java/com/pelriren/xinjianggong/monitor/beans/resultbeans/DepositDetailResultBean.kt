/*
 * Holds deposit totals as Floats that default to zero, plus depositList, which starts as an empty
 * list instead of null.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class DepositDetailResultBean : DataBean() {
    var depositAmount:Float = 0f
    var depositAmountDiffTotal:Float = 0f
    var depositAmountReturnTotal:Float = 0f
    var paidDepositAmount:Float = 0f
    var paidDepositAmountTotal:Float = 0f
    var depositList: List<DepositListResultBean.DepositDetailInfo> = mutableListOf()
}

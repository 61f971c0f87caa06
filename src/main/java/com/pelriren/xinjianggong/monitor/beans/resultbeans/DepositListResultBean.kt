/*
 * Models a page of deposit records. rows holds DepositDetailInfo entries, total counts them, and
 * extend may carry a DepositDetailResultBean. Each entry turns its one-letter depositType and flag
 * codes into display text through when-expressions.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class DepositListResultBean : DataBean() {
    var rows: List<DepositDetailInfo> = mutableListOf()
    var total: Int = 0
        /**
         * The private setter lets only code inside this class assign total.
         */
        private set
    var extend: DepositDetailResultBean? = null

    class DepositDetailInfo {
        var accountID: Long = 0
        var adminName: String? = null
        var amount: Float = 0f
        var cause: String? = null
        var companyID: Long = 0
        var complaintID: Long = 0
        var createDate: String? = null
        var curDepositAmount: Float = 0f
        var depositAmount: Float = 0f
        var depositType: String? = null
        var flag: String? = null
        var id: Long = 0
        var kpFlag: String? = null
        var updateDate: String? = null

        /**
         * t 保证金调整
         * p 交纳保证金
         * d 保证金扣除
         * r 返还保证金
         */
        val depositStatus: String get() {
            // A null or unknown depositType yields an empty string.
            return when (depositType) {
                "t" -> "调整"
                "p" -> "缴纳"
                "d" -> "扣除"
                "r" -> "申请退还当前"
                else -> ""
            }
        }

        val depositResult: String get() {
            // amount is inserted in Float form, so 50 shows as 50.0. A null or unknown type falls
            // back to the generic label.
            return when (depositType) {
                "p" -> "缴纳保证金${amount}元"
                "d" -> "扣除保证金${amount}元"
                "r" -> "返还保证金${amount}元"
                else -> "保证金${amount}元"
            }
        }

        /**
         * y 通过
         * n 未通过
         * 其他 核验中
         */
        fun getDepositProgress(): String {
            // Any flag other than y or n, null included, lands in the still-verifying branch.
            return when (flag) {
                "y" -> "通过"
                "n" -> "未通过"
                else -> "核验中..."
            }
        }
    }
}

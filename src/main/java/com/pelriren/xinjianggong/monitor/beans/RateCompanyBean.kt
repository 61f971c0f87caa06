/*
 * Request to rate a company on one project: free text plus three integer scores for safety,
 * payment ability and cooperation satisfaction.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class RateCompanyBean : HttpBean() {
    //工程id
    var programID: Int = 0
    /**
     * 评价内容
     */
    var content: String? = null
    /**
     * 安全意识
     */
    var safeValue: Int = 0
    /**
     * 支付能力
     */
    var payValue: Int = 0
    /**
     * 合作满意度
     */
    var cooperateValue: Int = 0
}

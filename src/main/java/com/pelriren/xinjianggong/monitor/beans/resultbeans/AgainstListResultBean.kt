/*
 * Violation list response: total counts the whole list and rows holds one page, null when absent.
 * Each record holds only nullable text fields.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * One page of violation records.
 */
class AgainstListResultBean : DataBean() {
    var total: Int = 0
    var rows: ArrayList<AgainstInfoBean>? = null

    class AgainstInfoBean : DataBean() {
        var createDate: String? = null
        var cause: String? = null
        var result: String? = null
        //h 严重，其他 一般
        var level: String? = null
        var programName: String? = null
    }
}

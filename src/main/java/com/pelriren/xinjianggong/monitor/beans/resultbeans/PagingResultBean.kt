package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * One page of a list. total is the overall count, rows holds only this page and stays null until
 * set.
 */
class PagingResultBean<T> : DataBean() {
    var total: Int = 0
    var rows: ArrayList<T>? = null
}

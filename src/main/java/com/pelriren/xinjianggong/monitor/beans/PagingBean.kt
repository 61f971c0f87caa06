package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

/**
 * Paging fields shared by the list requests; pages are numbered from 1.
 */
open class PagingBean : HttpBean() {
    var pageNum: Int = 1
    var pageSize: Int = 10
}

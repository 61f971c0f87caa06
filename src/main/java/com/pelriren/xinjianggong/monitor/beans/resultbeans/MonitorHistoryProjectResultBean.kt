/*
 * History project record that is also an HttpBean request body. Dates and workerNum travel as
 * strings.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.BaseBean
import com.pelriren.baselibrary.bean.HttpBean

/**
 * 班组长历史项目，也作为新增、修改、删除的请求体
 */
class MonitorHistoryProjectResultBean : HttpBean(), BaseBean {
    //0 为新增
    var id: Int = 0
    var workerID: Long = 0
    var name: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var workerNum: String? = null
}

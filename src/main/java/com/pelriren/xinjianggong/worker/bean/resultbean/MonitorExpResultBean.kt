/*
 * Response item for one past project: its name, start and end dates, and worker count, all kept as
 * strings.
 */
package com.pelriren.xinjianggong.worker.bean.resultbean

import com.pelriren.baselibrary.bean.DataBean

/**
 * 班组长的历史项目
 */
class MonitorExpResultBean : DataBean() {
    var name: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var workerNum: String? = null
}

/*
 * A worker's appraisal on one project: dates as strings, an overall rate, three float sub-ratings
 * defaulting to 0, and text.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class WorkerAppraiseResultBean : DataBean() {
    var programName: String? = null
    var programIntoDate: String? = null
    var programFinishDate: String? = null
    var rate: Float = 0f
    //工种名称，逗号分隔
    var workerCatalogNames: String? = null
    var serviceValue: Float = 0f
    var efficValue: Float = 0f
    var cooperateValue: Float = 0f
    var content: String? = null
}

/*
 * One rating of a worker: name, avatar, trade names, three float ratings defaulting to 0, and
 * comment.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class WorkerRateResultBean : DataBean() {
    var workerName: String? = null
    var workerAvatar: String? = null
    var workerCatalogNames: String? = null
    var serviceValue: Float = 0f
    var efficValue: Float = 0f
    var cooperateValue: Float = 0f
    var content: String? = null
}

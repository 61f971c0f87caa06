package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * A leader's rating of one worker on a project; the server names these fields with capitals.
 */
class MonitorAppraiseWorkerResultBean : DataBean() {
    var WorkerName: String? = null
    var WorkerAvatar: String? = null
    var Rate: Float = 0f
    var ServiceValue: Float = 0f
    var EfficValue: Float = 0f
    var CooperateValue: Float = 0f
    var Content: String? = null
    //界面展开状态，不来自接口
    var select: Boolean = false
}

/*
 * Request for worker ratings on one project under one leader.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class WorkerRateBean : HttpBean() {
    /**
     * 工程id
     */
    var programID: Int = 0

//    当前施工负责人id
    var workerLeaderID: Int = 0

    /**
     * Private vals with no setter, so page 1 and size 10000 are fixed for every instance.
     */
    private val pageNum: Int = 1

    private val pageSize: Int = 10000

}

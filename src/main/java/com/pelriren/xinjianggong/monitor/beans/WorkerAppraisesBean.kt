/*
 * Paging request for one worker's appraisals, where isMine set to true asks for all and false for
 * featured only.
 */
package com.pelriren.xinjianggong.monitor.beans

class WorkerAppraisesBean : PagingBean() {
    /**
     * 工人id
     */
    var workerID: Long = 0

    //是否显示全部评价，true全部，false精选
    var isMine: Boolean = false
}

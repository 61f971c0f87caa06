/*
 * Response item for one worker certificate. Unlike the request bean, which sends haveDate as a
 * formatted string, both dates here arrive as Long values.
 */
package com.pelriren.xinjianggong.worker.bean.resultbean

import com.pelriren.baselibrary.bean.DataBean

class WorkerCertResultBean : DataBean() {
    var id: Int = 0
    var workerID: Int = 0
    var name: String? = null
    var certImgUrl: String? = null
    var createDate: Long = 0
    var haveDate: Long = 0
}

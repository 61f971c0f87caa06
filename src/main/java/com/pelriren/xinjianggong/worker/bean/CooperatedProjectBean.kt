/*
 * Extends PagingBean with a leader ID that defaults to 0, plus two nullable strings.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.xinjianggong.monitor.beans.PagingBean

class CooperatedProjectBean : PagingBean() {
    var workerLeaderID: Long = 0
    var proStatus: String? = null
    var curDate: String? = null
}

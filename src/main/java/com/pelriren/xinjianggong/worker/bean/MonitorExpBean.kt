/*
 * Paged request that carries one id, which its comment marks as the team leader's.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.xinjianggong.monitor.beans.PagingBean

class MonitorExpBean : PagingBean() {
    //班组长id
    var id: Long = 0
}

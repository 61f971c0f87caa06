/*
 * Paging request that searches for workers by phone number within one team.
 */
package com.pelriren.xinjianggong.monitor.beans

class SearchWorkerByPhoneBean : PagingBean() {
    /**
     * 工班id
     */
    var teamID: Long = 0
    /**
     * phone
     */
    var phone: String? = null
}

/*
 * Extends PagingBean with a constructor-set status and a companyID defaulting to 0.
 */
package com.pelriren.xinjianggong.monitor.beans

class AgainstListBean(status: String) : PagingBean() {
    var status = status
    var companyID: Long = 0
}

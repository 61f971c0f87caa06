/*
 * Extends PagingBean with an optional ctype value, null unless assigned.
 */
package com.pelriren.xinjianggong.monitor.beans

class ComplaintListBean : PagingBean() {
    var ctype: String? = null
}

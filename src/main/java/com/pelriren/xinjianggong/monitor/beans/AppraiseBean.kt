/*
 * Extends PagingBean with an optional rateType that stays null unless assigned.
 */
package com.pelriren.xinjianggong.monitor.beans

class AppraiseBean:PagingBean() {
    var rateType: String? = null
}

/*
 * Extends PagingBean with one field, an account ID that defaults to 0.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.xinjianggong.monitor.beans.PagingBean

class RateMonitorBean : PagingBean() {
    var accountID: Long = 0
}

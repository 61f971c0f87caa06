/*
 * Paging request adding an id; it starts at page 1 with 10 rows.
 */
package com.pelriren.xinjianggong.monitor.beans

class DepositListBean : PagingBean() {
    var id: Long = 0
}

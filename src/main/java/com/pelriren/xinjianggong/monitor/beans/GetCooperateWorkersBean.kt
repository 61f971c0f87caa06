/*
 * Extends PagingBean with a team ID that defaults to 0 until set.
 */
package com.pelriren.xinjianggong.monitor.beans

class GetCooperateWorkersBean : PagingBean() {
    var teamID: Long = 0
}

/*
 * Paging request that adds the team ID for notices.
 */
package com.pelriren.xinjianggong.monitor.beans

class NoticeBean : PagingBean() {
    var teamID: Long = 0
}

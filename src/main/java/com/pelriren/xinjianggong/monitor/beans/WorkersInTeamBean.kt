/*
 * Paging request for a teamID with search and role strings, all null by default.
 */
package com.pelriren.xinjianggong.monitor.beans

class WorkersInTeamBean : PagingBean() {
    var teamID: Long = 0
    var searchType: String? = null
    var searchKey: String? = null
    var roleType: String? = null
}

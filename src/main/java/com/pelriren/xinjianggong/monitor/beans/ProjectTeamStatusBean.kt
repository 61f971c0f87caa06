/*
 * Paging request for team status, scoped to one project by programID.
 */
package com.pelriren.xinjianggong.monitor.beans

/**
 * 工班状态
 */
class ProjectTeamStatusBean : PagingBean() {
    var programID: Int = 0
}

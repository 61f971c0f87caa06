package com.pelriren.xinjianggong.monitor.beans

/**
 * 工班状态
 */
class ProjectTeamStatusBean : PagingBean() {
    /**
     * Long here, unlike the Int programID in ProjectStatusLogBean and RateCompanyBean.
     */
    var programID: Long = 0
}

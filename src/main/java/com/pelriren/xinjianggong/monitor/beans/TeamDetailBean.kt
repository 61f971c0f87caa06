/*
 * Request for a team's details, selected by a Long project ID.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class TeamDetailBean : HttpBean() {
    /**
     * 工程id
     */
    var programID: Long = 0
}

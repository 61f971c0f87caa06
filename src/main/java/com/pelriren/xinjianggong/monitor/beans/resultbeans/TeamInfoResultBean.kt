/*
 * Summarises a team's members with overall counts, plus a list that breaks the total down by
 * worker catalog name.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

import java.util.ArrayList

class TeamInfoResultBean : DataBean() {

    var workerTotal: Int = 0
    var workNum: Int = 0
    var sleepNum: Int = 0
    var memberAnalyseList: ArrayList<TeamMemberAnalyseBean>? = null

    class TeamMemberAnalyseBean : DataBean() {
        var workerCatalogName: String? = null
        var workerTotal: Int = 0
    }
}

/*
 * Holds worker headcounts and a nullable per-category list; no code ties sleepNum plus workNum, or
 * the list totals, to workerTotal.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

import java.util.ArrayList

class WorkersDataBriefResultBean:DataBean(){

    var sleepNum: Int = 0
    var workNum: Int = 0
    var workerTotal: Int = 0
    var memberAnalyseList: ArrayList<TeamMemberAnalyseDto>? = null

    class TeamMemberAnalyseDto :DataBean(){

        var workerCatalogName: String? = null
        var workerTotal: Int = 0
    }
}

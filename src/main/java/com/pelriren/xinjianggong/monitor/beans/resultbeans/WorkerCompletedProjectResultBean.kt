/*
 * Holds one completed-project record for a worker as plain mutable properties, with nested types
 * for progress and popup entries. No logic runs here; each value is just set and read, and nested
 * beans are static nested classes, so they need no outer instance.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

import java.util.ArrayList

class WorkerCompletedProjectResultBean:DataBean(){

    var companyName: String? = null
    var createDate: String? = null
    var edate: String? = null
    /**
     * Int properties default to 0, not null, so an unset id reads the same as an explicit 0.
     */
    var id: Int = 0
    var nodeTrees: String? = null
    var pageNum: Int = 0
    var pageSize: Int = 0
    var programAddress: String? = null
    var programArea: String? = null
    var programBuildDate: String? = null
    var programCity: String? = null
    var programConstruction: String? = null
    var programFinishDate: String? = null
    var programID: Int = 0
    var programIntoDate: String? = null
    /**
     * Coordinates are strings; parse them before numeric use and allow for null or malformed text.
     */
    var programLat: String? = null
    var programLng: String? = null
    var programLocked: String? = null
    var programName: String? = null
    var programProvince: String? = null
    var programStatus: String? = null
    var salary: String? = null
    var sdate: String? = null
    var status: String? = null
    var teamDinner: String? = null
    var teamID: Int = 0
    var teamName: String? = null
    var teamSecycle: String? = null
    var teamSetime: String? = null
    var teamStay: String? = null
    var teamWorkerCount: Int = 0
    var workerCatalogIDs: String? = null
    var workerCatalogNames: String? = null
    var workerFlag: String? = null
    var workerID: Int = 0
    var workerLeaderAvatar: String? = null
    var workerLeaderID: Int = 0
    var workerLeaderName: String? = null
    var workerLeaderPhone: String? = null
    /**
     * Both lists default to null, which differs from empty, so null-check before iterating.
     */
    var teamProgressList:ArrayList<TeamProgressBean>? = null
    var teamPopupList:ArrayList<TeamPopupBean>? = null

    class TeamProgressBean:DataBean() {

        var createDate: String? = null
        var status: String? = null
    }

    class TeamPopupBean:DataBean() {

        var content: String? = null
        var createDate: String? = null
        var id: Int = 0
        var teamID:Int=0
    }
}

/*
 * Holds a worker's details, leave totals and one nested team record as plain mutable properties.
 * Nothing is computed; the outer and nested beans are filled and read independently, and
 * WorkerTeam is a static nested class, so it can be created alone.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class WorkerMemberInfoResultBean:DataBean(){

    var createDate: String? = null
    var edate: String? = null
    var id: Int = 0
    var nodeTrees: String? = null
    var pageNum: Int = 0
    var pageSize: Int = 0
    var rateFlag: String? = null
    var salary: String? = null
    var sdate: String? = null
    var teamID: Int = 0
    /**
     * Leave totals default to 0, so an unset count looks the same as a real zero.
     */
    var totalTeamLeaveDays: Int = 0
    var totalTeamLeaveNum: Int = 0
    var workerAvatar: String? = null
    var workerCatalogIDs: String? = null
    var workerCatalogNames: String? = null
    var workerFlag: String? = null
    var workerID: Int = 0
    var workerName: String? = null
    var workerPhone: String? = null
    /**
     * Defaults to null when no team is attached; callers must null-check before reading its
     * fields.
     */
    var workerTeam: WorkerTeam? = null

    /**
     * Its programID, workerID and dates are separate from the outer bean's, and nothing keeps the
     * two in step.
     */
    class WorkerTeam:DataBean() {

        var buildDate: String? = null
        var companyAvatar: String? = null
        var companyName: String? = null
        var createDate: String? = null
        var dinner: String? = null
        var edate: String? = null
        var finishDate: String? = null
        var id: Int = 0
        var intoDate: String? = null
        var name: String? = null
        var programAddress: String? = null
        var programArea: String? = null
        var programCity: String? = null
        var programConstruction: String? = null
        var programID: Int = 0
        /**
         * Coordinates are strings and need parsing before numeric use.
         */
        var programLat: String? = null
        var programLng: String? = null
        var programLocked: String? = null
        var programName: String? = null
        var programProvince: String? = null
        var programStatus: String? = null
        var programWorkerCatalog: String? = null
        var sdate: String? = null
        var secycle: String? = null
        var setime: String? = null
        var stay: String? = null
        var workerAvatar: String? = null
        var workerID: Int = 0
        var workerName: String? = null
        var workerPhone: String? = null
    }
}

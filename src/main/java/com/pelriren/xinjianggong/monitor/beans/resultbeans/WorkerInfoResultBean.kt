/*
 * Holds one worker's profile and rate fields as plain mutable properties with no logic; strings
 * default to null and Ints to 0.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class WorkerInfoResultBean:DataBean(){

    var createDate: String? = null
    var edate: String? = null
    var id: Int = 0
    var nodeTree: String? = null
    var nodeTrees: String? = null
    var pageNum: Int = 0
    var pageSize: Int = 0
    var programID: Int = 0
    var rateFlag: String? = null
    var rootCatalogName: String? = null
    var rootID: Int = 0
    var salary: String? = null
    var sdate: String? = null
    var teamID: Int = 0
    var workerAvatar: String? = null
    /**
     * The singular Int ID and the plural string IDs are separate properties, and nothing keeps
     * them in agreement.
     */
    var workerCatalogID: Int = 0
    var workerCatalogIDs: String? = null
    var workerCatalogName: String? = null
    var workerCatalogNames: String? = null
    var workerFlag: String? = null
    var workerID: Int = 0
    var workerName: String? = null
    var workerNum: Int = 0
    var workerPhone: String? = null
}

/*
 * Holds worker and team IDs plus catalog names and IDs, salary and nodeTrees, with the last four
 * as strings.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class InviteWorkerBean : HttpBean() {
    var workerID: Long = 0
    var teamID: Long = 0
    var workerCatalogNames: String? = null
    var workerCatalogIDs: String? = null
    var salary: String? = null
    var nodeTrees: String? = null
}

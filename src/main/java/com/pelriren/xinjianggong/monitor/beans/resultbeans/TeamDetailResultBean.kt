/*
 * Describes one team together with its project, worker and company as nullable string and integer
 * fields. It uses the project's status to decide whether the team's members may still be managed.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class TeamDetailResultBean : DataBean() {
    var id = 0
    var programID = 0
    var programName: String? = null
    var programAddress: String? = null
    var programProvince: String? = null
    var programCity: String? = null
    var programConstruction: String? = null
    var programArea: String? = null
    var programWorkerCatalog: String? = null
    var programLocked: String? = null
    var programStatus: String? = null
    var programLat: String? = null
    var programLng: String? = null
    var name: String? = null
    var createDate: String? = null
    var intoDate: String? = null
    var buildDate: String? = null
    var finishDate: String? = null
    var workerID = 0
    var workerName: String? = null
    var workerPhone: String? = null
    var workerAvatar: String? = null
    var setime: String? = null
    var dinner: String? = null
    var stay: String? = null
    var companyName: String? = null
    var companyAvatar: String? = null
    var sdate: String? = null
    var edate: String? = null
    var secycle: String? = null

    /**
     * Returns true unless programStatus is exactly "close", "finish" or "cancel". The match is
     * case-sensitive, so "finish" gives false, while "Finish" or a null status gives true.
     */
    fun canManagerMember(): Boolean {
        return with(programStatus) {
            this != "close" && this != "finish" && this != "cancel"
        }
    }
}

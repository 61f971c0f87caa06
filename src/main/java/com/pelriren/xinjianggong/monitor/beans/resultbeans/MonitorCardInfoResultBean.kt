/*
 * Unlike the other beans here, this one extends HttpBean instead of DataBean. Most card profile
 * fields are nullable Strings, while the codes, ids, rate and workerNum default to zero.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.HttpBean

class MonitorCardInfoResultBean : HttpBean() {
    var accpetRemark: String? = null
    var cityCode: Int = 0
    var coveredArea: String? = null
    var id: Long = 0
    /**
     * imgUrls is a single nullable String, not a list, as are the catalog ID and name fields.
     */
    var imgUrls: String? = null
    var introduce: String? = null
    var location: String? = null
    var nodeTrees: String? = null
    var peopleNumber: String? = null
    var phone: String? = null
    var provinceCode: Int = 0
    var rootCatalogIDs: String? = null
    var verifyStatus: String? = null
    var workerID: Int = 0
    var workerCatalogIDs: String? = null
    var workerCatalogNames: String? = null
    var workerLeaderAvatar: String? = null
    var workerLeaderName: String? = null
    var rate: Float = 0f
    var workerNum: Int = 0
}

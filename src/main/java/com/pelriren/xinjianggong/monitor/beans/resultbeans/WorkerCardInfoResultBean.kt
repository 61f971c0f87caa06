/*
 * Holds a worker's card: profile details such as rate, seniority and area codes, category IDs,
 * names and node trees kept as strings, plus lists of matched areas and certificates, each list
 * null until set.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

import java.util.ArrayList

class WorkerCardInfoResultBean : DataBean() {

    var cityCode = 0
    var coveredArea: String? = null
    var id = 0
    var introduce: String? = null
    var location: String? = null
    var rate: Float = 0f
    var nodeTrees: String? = null
    var rootCatalogIDs: String? = null
    var provinceCode = 0
    var seniority = 0
    var workerCatalogIDs: String? = null
    var workerCatalogNames: String? = null
    var workerID = 0
    var phone: String? = null
    var workerName: String? = null
    var matchAreaList: ArrayList<MatchAreaBean>? = null
    var workerCertList: ArrayList<WorkerCertBean>? = null

    /**
     * One matched area of the worker, given by province and city with their codes.
     */
    class MatchAreaBean : DataBean() {
        var id = 0
        var accountType: String? = null
        var workerID = 0
        var province: String? = null
        var provinceCode = 0
        var city: String? = null
        var cityCode = 0
    }

    class WorkerCertBean : DataBean() {
        var id = 0
        var workerID = 0
        var name: String? = null
        var certImgUrl: String? = null
        /**
         * Both dates are Long values that start at 0.
         */
        var createDate: Long = 0
        var haveDate: Long = 0

    }
}

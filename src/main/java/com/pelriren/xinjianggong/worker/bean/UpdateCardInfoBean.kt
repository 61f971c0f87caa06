/*
 * Extends HttpBean with mutable fields: Int IDs and codes that default to 0, nullable strings, and
 * two nullable lists that reuse result beans from other packages.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.baselibrary.bean.HttpBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorServeLocationListResultBean
import com.pelriren.xinjianggong.worker.bean.resultbean.WorkerCertResultBean

class UpdateCardInfoBean : HttpBean() {
    var id: Int =0
    var workerID: Int =0
    var coveredArea: String? =null
    var cityCode :Int=0
    var provinceCode:Int=0
    /**
     * coveredAreaJSONStr is kept as a raw string beside coveredArea, and nothing in this class
     * parses it or keeps the two in step.
     */
    var coveredAreaJSONStr: String?=null
    var nodeTrees:String?=null
    var location: String? =null
    var introduce: String? =null
    var workerCatalogIDs: String? =null
    var workerCatalogNames: String? =null
    var rootCatalogIDs: String? =null
    var phone: String? =null
    var seniority :Int=0
    var matchAreaList: ArrayList<MonitorServeLocationListResultBean>? = null
    var workerCertList: ArrayList<WorkerCertResultBean>? = null
}

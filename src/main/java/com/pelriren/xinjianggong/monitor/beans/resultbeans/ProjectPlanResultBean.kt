/*
 * Holds a project's plan as mutable fields filled from a result. Dates are kept as strings. Most
 * choices (budget, material, device, recruitType, setime, dinner, stay and secycle) appear twice:
 * as text and as a matching numeric ID field.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class ProjectPlanResultBean : DataBean() {

    var id = 0
    var programID = 0
    var intoDate: String? = null
    var buildDate: String? = null
    var finishDate: String? = null
    var budgetID = 0
    var budget: String? = null
    var technique: String? = null
    var device: String? = null
    var material: String? = null
    var recruitType: String? = null
    var area: String? = null
    var materialID = 0
    var deviceID = 0
    var areaUnit: String? = null
    var setime: String? = null
    var dinner: String? = null
    var stay: String? = null
    var secycle: String? = null
    var setimeID = 0
    var dinnerID = 0
    var stayID = 0
    var secycleID = 0
    var recruitTypeID = 0
}

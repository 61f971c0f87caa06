/*
 * One company appraisal of a project: name, entry and finish dates as strings, three float ratings
 * defaulting to 0, and text.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class CompanyAppraiseResultBean : DataBean() {
    var programName: String? = null
    var programIntoDate: String? = null
    var programFinishDate: String? = null
    var safeValue: Float = 0f
    var payValue: Float = 0f
    var cooperateValue: Float = 0f
    var content: String? = null
}

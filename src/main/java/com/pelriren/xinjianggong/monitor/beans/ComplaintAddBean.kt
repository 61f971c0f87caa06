/*
 * Holds complaint content with its type ID and program ID, both defaulting to 0.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class ComplaintAddBean : HttpBean() {
    var content: String? = null
    var typeID: Int = 0
    var programID: Long = 0
}

/*
 * Holds a team ID and a single ids string, both unset by default.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class DeleteWorkerBean : HttpBean() {
    var teamID: Long = 0
    var ids: String? = null
}

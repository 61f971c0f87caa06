/*
 * Carries one count, total, which reads 0 until it is set.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class ProjectTeamStatusResultBean : DataBean() {
    var total = 0
}

/*
 * One page of history projects: the overall total and this page's rows.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class MonitorHistoryProjectListResultBean : DataBean() {
    var total: Int = 0
    var rows: ArrayList<MonitorHistoryProjectResultBean>? = null
}

/*
 * Holds three overall totals, for programs, companies and matches, each starting at 0.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class TotalInfoResultBean : DataBean() {
    var programTotal: Int = 0
    var companyTotal: Int = 0
    var matchTotal: Int = 0

}

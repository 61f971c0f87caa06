/*
 * One complaint type, held as an id and name pair.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class ComplaintTypeResultBean : DataBean() {
    var id: Int = 0
    var name: String? = null
}

/*
 * Status log entry carrying only its creation date string.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class ProjectStatusLogResultBean : DataBean() {
    var createDate: String? = null
}

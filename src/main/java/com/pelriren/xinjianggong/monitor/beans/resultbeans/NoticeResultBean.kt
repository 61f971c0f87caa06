/*
 * A notice's content and creation date, both nullable strings.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class NoticeResultBean : DataBean() {
    var content: String? = null
    var createDate: String? = null
}

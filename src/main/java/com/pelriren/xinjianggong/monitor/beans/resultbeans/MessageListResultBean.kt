/*
 * Holds one page of MessageInfoBean rows plus total. rows throws if read before assignment.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean
import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean

class MessageListResultBean : DataBean() {
    lateinit var rows: List<MessageInfoBean>
    var total: Int = 0
}

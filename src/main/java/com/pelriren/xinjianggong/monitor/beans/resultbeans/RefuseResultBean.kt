/*
 * A reason option of id and name, with a select flag defaulting to false.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * 拒绝/取消原因
 */
class RefuseResultBean : DataBean() {
    var id: Int = 0
    var name: String? = null
    //界面选中状态，不来自接口
    var select: Boolean = false
}

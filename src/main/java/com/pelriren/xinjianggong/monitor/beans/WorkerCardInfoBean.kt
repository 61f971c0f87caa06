/*
 * Request body holding the worker id, which defaults to 0.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class WorkerCardInfoBean : HttpBean() {
    //工人id
    var id: Long = 0
}

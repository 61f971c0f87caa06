/*
 * Extends HttpBean with a single nullable string field, workerFlag.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.baselibrary.bean.HttpBean

class WorkerFlagBean : HttpBean() {
    var workerFlag: String? = null
}

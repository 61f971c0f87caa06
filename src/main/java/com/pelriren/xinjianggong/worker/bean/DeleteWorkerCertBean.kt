/*
 * Request body that names the worker certificate to delete by its id.
 */
package com.pelriren.xinjianggong.worker.bean

import com.pelriren.baselibrary.bean.HttpBean

class DeleteWorkerCertBean : HttpBean() {
    //证书id
    var id: Int = 0
}

package com.pelriren.baselibrary.bean

/*接口返回的外层：status 200 为成功*/
open class ResultBaseBean {
    var status: Int = 0
    var message: String? = null
}

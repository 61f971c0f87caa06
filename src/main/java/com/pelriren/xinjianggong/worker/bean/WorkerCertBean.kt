package com.pelriren.xinjianggong.worker.bean

import com.pelriren.baselibrary.bean.HttpBean

/**
 * 新增或修改证书；id 为 0 时新增
 */
class WorkerCertBean : HttpBean() {
    var id: Int = 0
    var name: String? = null
    //图片地址，逗号分隔
    var certImgUrl: String? = null
    //取得日期 yyyy-MM-dd
    var haveDate: String? = null
}

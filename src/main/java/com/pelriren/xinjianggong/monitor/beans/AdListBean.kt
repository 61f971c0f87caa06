package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class AdListBean : HttpBean() {
    //广告位编码 home
    var code: String? = null
    //平台 leader worker
    var platform: String? = null
}

package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class IDCardOcrBean(s: String, fileUrl: String?) : HttpBean() {
    var idCardUrl: String? = fileUrl
    var side: String? = s
}

/*
 * The constructor fills both fields; fileUrl may be null, side may not.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class IDCardOcrBean(side: String, fileUrl: String?) : HttpBean() {
    var idCardUrl: String? = fileUrl
    var side: String? = side
}

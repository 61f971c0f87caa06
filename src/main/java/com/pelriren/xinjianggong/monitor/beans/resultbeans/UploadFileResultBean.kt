/*
 * Carries the fileUrl returned for an uploaded file, null until set.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class UploadFileResultBean : DataBean() {
    var fileUrl: String? = null
}

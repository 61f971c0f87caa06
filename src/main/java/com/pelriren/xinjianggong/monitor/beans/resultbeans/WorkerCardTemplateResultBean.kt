/*
 * Template response whose content defaults to an empty string, never null.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class WorkerCardTemplateResultBean : DataBean() {
    var content: String = ""
}

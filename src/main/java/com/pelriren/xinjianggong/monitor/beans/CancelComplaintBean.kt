/*
 * Request body holding one complaint id, which is 0 until set.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class CancelComplaintBean : HttpBean() {
    //投诉id
    var id: Long = 0
}

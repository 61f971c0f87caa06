/*
 * Request body linking reply content to a complaint through complaintID.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class ReplyComplaintBean : HttpBean() {
    //投诉id
    var complaintID: Long = 0
    //回复内容
    var content: String? = null
}

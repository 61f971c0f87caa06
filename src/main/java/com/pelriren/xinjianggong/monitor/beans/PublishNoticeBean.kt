/*
 * Request to publish one notice text to one team, named by its Long ID.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class PublishNoticeBean : HttpBean() {
    //工班id
    var teamID: Long = 0

    /**
     * 内容
     */
    var content: String? = null
}

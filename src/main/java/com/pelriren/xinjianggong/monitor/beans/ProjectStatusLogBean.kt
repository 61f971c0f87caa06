/*
 * Request to update one project's status: programID selects the project and status holds the new
 * value.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

/**
 *更新工程状态bean
 */

class ProjectStatusLogBean : HttpBean() {

    var programID: Int = 0

    /**
     * pause,jobing,rest,complete,cancel
     */
    var status: String? = null

}

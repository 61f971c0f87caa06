/*
 * Request for one member's info, naming the team and the worker by Long IDs.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class WorkerMemberInfoBean : HttpBean() {
    //工班id
    var teamID: Long = 0
    //工人id
    var workerID: Long = 0
}

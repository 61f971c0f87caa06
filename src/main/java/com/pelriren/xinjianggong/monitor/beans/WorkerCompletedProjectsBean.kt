/*
 * Paging request listing a worker leader's projects. proStatus filters them, and its default of 0
 * means all; a date string is sent along.
 */
package com.pelriren.xinjianggong.monitor.beans

class WorkerCompletedProjectsBean : PagingBean() {

    //    工人负责人id
    var workerLeaderID: Int = 0
    /**
     * 工程状态,  2完工工程，1：正在施工，0全部。默认0
     */
    var proStatus: Int = 0

    /**
     * 当天时间，若当前施工正常，返回当天时间，若当前完工，返回最后一次修改时间,格式yyyy-mm-dd
     */
    var curDate: String? = null

}

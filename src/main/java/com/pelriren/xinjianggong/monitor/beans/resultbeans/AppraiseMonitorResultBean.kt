package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * One appraisal on a project: the company's and the leader's ratings share this bean.
 */
class AppraiseMonitorResultBean : DataBean() {
    var ProgramID: Int = 0
    var programName: String? = null
    var companyName: String? = null
    var companyAvatar: String? = null
    var rate: Float = 0f
    //企业评价：安全、薪资、配合
    var safeValue: Float = 0f
    var payValue: Float = 0f
    var cooperateValue: Float = 0f
    //班组长评价：管理、执行、服务、施工
    var leaderValue: Float = 0f
    var executValue: Float = 0f
    var serviceValue: Float = 0f
    var construcValue: Float = 0f
    var content: String? = null
    //界面展开状态，不来自接口
    var selected: Boolean = false
}

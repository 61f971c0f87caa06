package com.pelriren.xinjianggong.worker.bean.resultbean

import com.pelriren.baselibrary.bean.DataBean

class LeaveRecordResultBean : DataBean() {
    var createDate: String? = null
    var startDate: String? = null
    var endDate: String? = null
    //w 审批中 a 已同意 r 已拒绝 c 已取消
    var status: String? = null
    var content: String? = null
    //界面展开状态，不来自接口
    var select: Boolean = false
}

package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

/**
 * 抽离评价工人接口ID
 */
class MonitorRateWorkerBean : HttpBean() {

    //    工程id
    var programID: Int = 0
}

package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

// 是 否接受需求匹配
class MonitorMatchFlagBean : HttpBean() {
    //y接受匹配，n 不接受匹配
    var matchFlag = "y"

}

/*
 * Request that moves one leave record, within one team, to a new status such as apply, retract,
 * ask or accept.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class UpdateLeaveStatusBean : HttpBean() {
    //工班id
    var teamID: Long = 0
    //请假/销假记录表id
    var id:Long=0
    //请假状态 apply:发起请假,retract:销假,ask:申请销假,accept:同意某人销假
    var status:String?=null
}

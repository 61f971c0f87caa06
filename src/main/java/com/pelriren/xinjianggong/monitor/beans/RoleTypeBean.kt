/*
 * Request carrying the current role, leader or member, which defaults to leader.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class RoleTypeBean : HttpBean() {

    //leader 或者 member，默认进入工班主页时是leader，工人端我的页面切换身份为工人是member
    var roleType: String = "leader"
}

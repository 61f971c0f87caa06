/*
 * Option lists for the matching conditions, one nullable list per condition. All lists share one
 * item type. Each item's selected flag starts false and lives on the item itself, so the same list
 * objects carry the user's choices.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * 匹配条件的可选项，每组一个列表
 */
class AggregationResultBean : DataBean() {
    //用工类型
    var recruitList: ArrayList<AggregationItemBean>? = null
    //结算周期
    var secycleList: ArrayList<AggregationItemBean>? = null
    //结算时间
    var setimeList: ArrayList<AggregationItemBean>? = null
    //材料承包
    var materialList: ArrayList<AggregationItemBean>? = null
    //机械设备承包
    var deviceList: ArrayList<AggregationItemBean>? = null
    //施工用餐
    var dinnerList: ArrayList<AggregationItemBean>? = null
    //施工住宿
    var stayList: ArrayList<AggregationItemBean>? = null

    class AggregationItemBean : DataBean() {
        var id: Int = 0
        var name: String? = null
        //界面选中状态，不来自接口
        var selected: Boolean = false
    }
}

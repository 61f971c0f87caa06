/*
 * Carries the conditions for matching talent demand. Each option is stored as an Int ID plus its
 * String label, next to the trade and construction-content selections. The work area can be set
 * directly as JSON, or it is built from matchAreaList when read.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.google.gson.reflect.TypeToken
import com.pelriren.baselibrary.bean.HttpBean
import com.pelriren.baselibrary.utils.GsonUtil
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorServeLocationListResultBean

// 人才需求匹配条件
class MonitorMatchConditionsBean : HttpBean() {
    // 合作方式
    var recruitTypeID: Int = 0
    var recruitType: String? = null
    // 薪资标准
    var budget: String? = null

    // 劳务周期
    var secycleID: Int = 0
    var secycle: String? = null

    // 工时结算
    var setimeID: Int = 0
    var setime: String? = null
    // 材料供应
    var materialID: Int = 0
    var material: String? = null
    // 开机设备
    var deviceID: Int = 0
    var device: String? = null
    // 伙食情况
    var dinnerID: Int = 0
    var dinner: String? = null
    // 生活住宿
    var stayID: Int = 0
    var stay: String? = null

    // 工种 中文名 ，给前端显示的
    var workerCatalogNames: String? = null
    // 工种ID
    var workerCatalogIDs: String? = null


    // 施工内容标签叶子id
    var nodeTrees: String? = null
    // 施工内容标签all cidlist
    var rootCatalogIDs: String? = null


    // 施工地区
    var matchAreaList: ArrayList<MonitorServeLocationListResultBean>? = null

    // 施工地区，未设置时由 matchAreaList 转成 JSON
    var coveredAreaJSONStr: String? = null
        get() {
            // While the backing field is null, each read serializes matchAreaList again through
            // GsonUtil as a List<MonitorServeLocationListResultBean>. The result is never stored,
            // so a changed list shows up on the next read.
            return field ?: GsonUtil.list2String(matchAreaList, object :
                TypeToken<List<MonitorServeLocationListResultBean>>() {}.type)
        }
}

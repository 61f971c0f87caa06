/*
 * Holds one project record that combines the project's own fields with team, worker, company,
 * match, recruit, plan and log data, and turns the raw `status` code into a progress number or a
 * Chinese label. Both `progress` and `projectStatusString` are recomputed from `status` on each
 * read, so setting `status` is enough to update them. The companion functions build a throwaway
 * instance so other code can use the same two mappings without a project object.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

import java.util.ArrayList

class ProjectInfoResultBean : DataBean() {
    var id: Int = 0
    var accountID: Int = 0
    var cityCode: Int = 0
    var provinceCode: Int = 0
    /**
     * The type is inferred as Int from the literal, matching the other numeric ids.
     */
    var areaCode = 0
    var complaintNum: Int = 0
    var programID: Int = 0
    var stepNum: Int = 0
    var workerCatalogIDs: String? = null
    var workerCatalogNames: String? = null
    var createDate: String? = null
    var descript: String? = null
    var salary: String? = null
    var recruitType: String? = null
    var address: String? = null
    var status: String? = null
    var province: String? = null
    var programProvince: String? = null
    var matchID: Int = 0
    var matchTotal: Int = 0
    var city: String? = null
    var area: String? = null
    var proType: String? = null
    var construction: String? = null
    var workerNum: Int = 0
    var sdate: String? = null
    var edate: String? = null
    var buildDate: String? = null
    var company: CompanyInfoResultBean? = null
    var companyID: Int = 0
    var lat: String? = null
    var lng: String? = null
    var remark: String? = null
    var companyName: String? = null
    var companyRateFlag: String? = null
    var companyAvatar: String? = null
    var workerName: String? = null
    var workerLocation: String? = null
    var workerRate: Float = 0f
    var workerFlag: String? = null
    var workerTelphone: String? = null
    var workerAvatar: String? = null
    var workerID: Int = 0
    var workerRateFlag: String? = null
    var workerTeamRateFlag: String? = null
    var workerLeaderName: String? = null
    var workerLeaderAvatar: String? = null
    var workerLeaderID: Int = 0
    var workerLeaderPhone: String? = null
    var name: String? = null
    /**
     * This is a Long, unlike the other ids here, which are Int.
     */
    var teamID: Long = 0
    /**
     * The element types of this list and of `teamProgressList` are nested classes of
     * `WorkerCompletedProjectResultBean`.
     */
    var teamPopupList: ArrayList<WorkerCompletedProjectResultBean.TeamPopupBean>? = null
    var teamStay: String? = null
    var teamCreateDate: String? = null
    var teamWorkerCount: Int = 0
    var teamName: String? = null
    var programMatch: ProjectMatchResultBean? = null
    var programRecruit: ProjectRecruitResultBean? = null
    var programName: String? = null
    var programLng: String? = null
    var programLat: String? = null
    var programCity: String? = null
    var programArea: String? = null
    var programAddress: String? = null
    var programStatus: String? = null
    var teamProgressList: ArrayList<WorkerCompletedProjectResultBean.TeamProgressBean>? = null
    var matchSuceDate: String? = null
    var programWorkerList: ArrayList<WorkerInfoResultBean>? = null
    var programPlan: ProjectPlanResultBean? = null
    var teamDinner: String? = null
    var teamSecycle: String? = null
    var teamSetime: String? = null
    var urgentFlag: String? = null
    var intoDate: String? = null
    var programIntoDate: String? = null
    var programFinishDate: String? = null
    var programBuildDate: String? = null
    var inviteWorkerDate: String? = null
    var finishDate: String? = null
    var logList: ArrayList<ProjectStatusLogResultBean>? = null
    var programLogList: ArrayList<ProjectStatusLogResultBean>? = null
    var nodeTrees: String? = null
    var locked: String? = null
    var programLocked: String? = null
    var agreeImgUrl: String? = null
    var pageNum: Int = 0
    var pageSize: Int = 0

    /**
     * 就是项目状态字符串
     * @return
     */
    val projectStatusString: String?
        get() = getProjectStatusString(status)

    /**
     * This uses the public `getProgress`, so for example a status of "building" gives 12.
     */
    val progress: Int
        get() = getProgress(status)

    /**
     * 根据接口定义判断进度
     * @param status
     * @return
     */
    fun getProgress(status: String?): Int {
        // A null status skips the `when` entirely and reaches the `return 1` after the block.
        status?.let {
            // The 20 known codes map to 1 through 20 in order, and any other string falls to
            // `else` and gives 1. That makes an unknown code indistinguishable from "created".
            return when (status) {
                "created" -> 1
                "matching" -> 2
                "matched" -> 3
                "inviting" -> 4
                "refuse" -> 5
                "agree" -> 6
                "cancelagree" -> 7
                "beupload" -> 8
                "beconfirm" -> 9
                "matchsuc" -> 10
                "intoed" -> 11
                "building" -> 12
                "beinspect" -> 13
                "noinspect" -> 14
                "inspected" -> 15
                "besettle" -> 16
                "settleconfirm" -> 17
                "finish" -> 18
                "cancel" -> 19
                "close" -> 20
                else -> 1
            }
        }

        // Only a null status reaches this line.
        return 1
    }

    /**
     * 状态字符串比对
     * @param status
     * @return
     */
    private fun getProjectStatusString(status: String?): String? {
        // Unlike `getProgress`, an unknown or null status yields null here rather than a default,
        // so any caller must handle a missing label.
        status?.let {
            return when (it) {
                "created" -> "待匹配"
                "matching" -> "匹配中"
                "matched" -> "匹配完成"
                "inviting" -> "发起应工"
                "refuse" -> "应工被拒"
                "agree" -> "接受应工"
                "cancelagree" -> "取消应工"
                "beupload" -> "待上传合同"
                "beconfirm" -> "待合同确认"
                "matchsuc" -> "匹配成功等待入场"
                "intoed" -> "确认入场"
                "building" -> "施工中"
                "beinspect" -> "等待验收"
                "noinspect" -> "验收不通过"
                "inspected" -> "验收通过"
                "besettle" -> "待结算尾款确认"
                "settleconfirm" -> "尾款结算已确认"
                "finish" -> "项目完成"
                "cancel" -> "项目取消"
                "close" -> "违规关闭"
                else -> null
            }
        }

        return null
    }

    /**
     * Both mappings are instance members but read no fields, which is why each companion call
     * works on a fresh, empty instance.
     */
    companion object {
        /**
         * 字符串比对获取对应的数字
         * @return
         */
        fun getStatusIndex(status: String?): Int {
            // For example, "finish" returns 18, while null or an unrecognized string returns 1.
            return ProjectInfoResultBean().getProgress(status)
        }

        /**
         * 获取状态信息-由外部调用返回状态
         * @return
         */
        fun getProjectStatusString(status: String?): String? {
            // From this call site, the call resolves to the private instance method of the same
            // name, not back to this function. Renaming either one could turn it into a recursive
            // call.
            return ProjectInfoResultBean().getProjectStatusString(status)
        }
    }
}

/*
 * Extends DataBean with a flat set of mutable fields: nullable strings for text, dates and flags,
 * Int counts and IDs, and Float amounts, all defaulting to null or zero. Every date here,
 * including edate, sdate and verifyDate, is held as a string and is not parsed. Flag and status
 * values are also plain strings, so this class does not check their allowed values.
 */
package com.pelriren.xinjianggong.worker.bean.resultbean

import com.pelriren.baselibrary.bean.DataBean

class CooperatedMonitorResultBean : DataBean() {
    var device: String? = null
    var vcode: String? = null
    var accessToken: String? = null
    var id: Int = 0
    var openId: String? = null
    var account: String? = null
    var inventedFlag:String?=null
    var returnDepositFlag: String? = null
    var edate: String? = null
    var update_time: String? = null
    var telViewFlag: String? = null
    var sdate: String?=null
    var nickName: String? = null
    var birthday: String? = null
    var telphone: String? = null
    var realName: String? = null
    var sex: String? = null
    var verifyStatus: String? = null
    var status: String? = null
    var avatar: String? = null
    var registerDate: String? = null
    var accountType: String? = null
    var verifyDate: String? = null
    var roleType: String? = null
    /**
     * depositAmount and paidPositAmount are Float, so a decimal such as 0.1 is stored only
     * approximately.
     */
    var depositAmount: Float = 0f
    var paidPositAmount: Float = 0f
    var rewardNo: String? = null
    var matchID: Int = 0
    var cardNo: String? = null
    var cardImgUrl: String? = null
    var cardFlag: String? = null
    var homeTown: String? = null
    var cardLocation: String? =null
    var coveredArea: String? =null
    /**
     * rate defaults to 0f, so a real rate of zero cannot be told apart from an unset one.
     */
    var rate :Float=0f
    var cityCode: Int = 0
    var provinceCode: Int = 0
    var againstNum: Int = 0
    var matchRequirFlag: String? = null
    var complaintNum: Int = 0
    var complaintWaitNum: Int = 0
    var cancelMatchNum: Int = 0
    var matchFlag: String? = null
    var cancelMatchRecordStatus: String? = null
    var cancelMatchRecordColor: String? = null
    var cardWorkerNum: Int = 0
    var teamID: Int = 0
    var inviteStatus: String? = null
    var bankOwner: String? = null
    var bankNo: String? = null
    var bankName: String? = null
    var national: String? = null
    var countryCode: String? = null
    var depositFlag: String? = null
    var workerFlag: String? = null
    var workerTelphone: String? = null
    var workerLeaderTelphone: String? = null
    var cardWorkerCatalogNames:String?=null
    /**
     * pageNum and pageSize are plain Ints that default to 0 and are declared here directly, not
     * inherited from a paging base class.
     */
    var pageNum: Int = 0
    var pageSize: Int = 0
}

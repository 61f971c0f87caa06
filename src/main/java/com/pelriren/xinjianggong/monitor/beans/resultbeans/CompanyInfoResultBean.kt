/*
 * Holds one company's profile as mutable properties on a DataBean subclass: address and region
 * names with numeric codes, legal and contact people, licence, qualification and safety-licence
 * images with their dates and flags, deposit and bank details, and counters. Nothing here computes
 * or checks a value. Every property starts as null, 0 or 0f, so a reader cannot tell a value that
 * never arrived from a real zero.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class CompanyInfoResultBean : DataBean() {

    /**
     * 公司详细地址
     */

    var address: String? = null
    /**
     * 公司所在区
     */

    var area: String? = null
    /**
     * 公司所在区代码
     */

    var areaCode: Int = 0
    /**
     * 公司所在城市
     */

    var city: String? = null
    /**
     * 公司所在城市代码
     */

    var cityCode: Int = 0
    /**
     * 创建时间
     */

    var createTime: String? = null
    /**
     * 公司头像地址
     */

    var avatar: String? = null
    /**
     * 公司成立日期
     */

    var establishDate: String? = null
    /**
     * 法人
     */

    var person: String? = null
    /**
     * 项目经理
     */
    var leader: String? = null
    /**
     * 项目经理电话
     */

    var leaderPhone: String? = null

    var agent: String? = null

    var agentPhone: String? = null
    /**
     * 统一社会信用代码
     */

    var creditNumber: String? = null
    /**
     * 注册资本
     */

    var captial: String? = null
    /**
     * 公司所在省
     */

    var province: String? = null
    /**
     * 公司所在省代码
     */

    var provinceCode: Int = 0
    /**
     * Defaults to 0, so an unset id looks the same as an id of 0.
     */
    var id: Int = 0
    var name: String? = null
    var againstNum: Int = 0
    /**
     * The flags are strings rather than booleans, and this class fixes no accepted values, so each
     * caller's own comparison decides what counts as set.
     */
    var depositFlag: String? = null
    /**
     * Amounts are Float, so decimals are binary approximations; for example 0.1f is not exactly
     * 0.1.
     */
    var depositAmount: Float = 0f
    var returnDepositFlag: String? = null
    var businessStatus: String? = null

    var cancelMatchNum: Int = 0
    /**
     * Dates are plain strings with no format enforced here.
     */
    var licenseUpdateDate: String? = null
    var licenseInvalidDate: String? = null
    var licenseFlag: String? = null
    var licenseInvalidFlag: String? = null
    var licenseImg: String? = null
    var qualtsFlag: String? = null
    var buildQualtsFlag: String? = null
    var qualtsImg: String? = null
    var qualtsUpdateDate: String? = null
    var qualtsInvalidDate: String? = null
    var qualtsInvalidFlag: String? = null

    var rate: Float = 0f
    var safeLicenceFlag: String? = null
    var safeLicenceImg: String? = null
    var safeLicenceUpdateDate: String? = null
    var safeLicenceInvalidDate: String? = null
    var safeLicenceInvalidFlag: String? = null
    var complaintNum: Int = 0
    /**
     * 已缴纳保证金金额
     */
    var paidPositAmount: Float = 0f
    /**
     * 已发布项目数量
     */
    var publishNum: Int = 0

    var leaderVerify: String? = null

    var leaderFlag: String? = null

    var inventedFlag: String? = null
    /**
     * 是否显示项目经理认证标识
     */
    var showLeaderFlag: String? = null

    var leaderUpdateDate: String? = null

    var leaderUpdateFlag: String? = null

    var leaderPhoneVerify: String? = null
    /**
     * 授权委托书
     */

    var authorizeImg: String? = null
    /**
     * 授权验证图片
     */

    var authorizeVerifyImg: String? = null

    var bankName: String? = null

    var bankNo: String? = null

    var bankOwner: String? = null

    var bankFlag: String? = null

    /**
     * Unlike depositAmount and paidPositAmount, this amount is a String, so it needs parsing
     * before any arithmetic.
     */
    var bankAmount: String? = null
}

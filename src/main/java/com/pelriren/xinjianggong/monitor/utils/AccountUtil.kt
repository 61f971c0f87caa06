/*
 * Static helpers that end or wipe the saved login and check the current account's deposit and
 * verification state. logout removes the persisted login flag and account info, clears the
 * in-memory MyApplication.accountInfo, then starts LoginActivity from the current activity and
 * finishes that activity. clear only removes the two persisted entries and leaves the in-memory
 * account and the screen as they are. willOutDate and isOutDate read MyApplication.accountInfo, so
 * it must be set before they are called.
 */
package com.pelriren.xinjianggong.monitor.utils

import android.content.Intent
import com.pelriren.baselibrary.BaseApplication
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.activity.LoginActivity
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean

class AccountUtil {
    companion object {

        //退出登录
        fun logout() {
            SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, null)
            SharePreferenceUtil.removeObject(SharePreferenceKeys.ACCOUNT_INFO)
            MyApplication.accountInfo = null
            BaseApplication.nowActivity?.startActivity(
                Intent(
                    BaseApplication.nowActivity,
                    LoginActivity::class.java
                )
            )
            BaseApplication.nowActivity?.finish()
        }

        //清空登录信息
        fun clear() {
            SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, null)
            SharePreferenceUtil.removeObject(SharePreferenceKeys.ACCOUNT_INFO)
        }

        //判断人员保证金状态
        fun depositStatusOK(accountInfo: MonitorLoginResultBean?): Boolean {
            // A missing account gives false. A zero deposit always passes, while a nonzero deposit
            // passes only with depositFlag "y". For example, an amount of 100 with flag "n" gives
            // false.
            return accountInfo != null && (accountInfo.depositAmount == 0F ||
                    (accountInfo.depositAmount != 0F && (accountInfo.depositFlag == "y")))
        }

        //判断人员认证是否即将过期
        fun willOutDate(): Boolean {
            val accInfo = MyApplication.accountInfo
            val verifyDate = DateUtil.getMilliseconds(accInfo?.verifyDate)
            val now = System.currentTimeMillis()
            // The !! throws if accountInfo or its verifyInvalidDaysNotice is null.
            val verifyInvailDays = MyApplication.accountInfo?.verifyInvalidDaysNotice!!
            // The notice window is the number of days times 86,400,000 ms, so 7 days gives
            // 604,800,000 ms. A verify date already in the past gives a negative difference and
            // counts as expiring. Status "f" returns true whatever the date is.
            return (MyApplication.accountInfo?.verifyStatus == "y" && verifyDate - now < verifyInvailDays * 24 * 60 * 60 * 1000) || MyApplication.accountInfo?.verifyStatus == "f"
        }

        //检查人员是否已过期
        fun isOutDate(): Boolean {
            val accInfo = MyApplication.accountInfo
            // The result is simply the negation of DateUtil.before for the stored verify date.
            return !DateUtil.before(accInfo?.verifyDate)
        }
    }

}

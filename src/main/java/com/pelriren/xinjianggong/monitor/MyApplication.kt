/*
 * An Application subclass that sets up process-wide services in onCreate and keeps shared account
 * data in its companion. onCreate opens the message database and stores its session, starts Bugly,
 * and registers default refresh header and footer creators for SmartRefreshLayout. The companion
 * caches the signed-in account in memory and falls back to the copy saved in shared preferences.
 * It refreshes the account and the settings through network calls that save the result on success.
 */
package com.pelriren.xinjianggong.monitor

import com.pelriren.baselibrary.BaseApplication
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.xinjianggong.dao.DaoMaster
import com.pelriren.xinjianggong.dao.DaoSession
import com.pelriren.xinjianggong.monitor.beans.SettingsResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import com.pelriren.xinjianggong.monitor.listener.UpdateAccountInfoListener
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.Bugly

class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        //消息数据库
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "message.db").writableDb).newSession()
        //Bugly 升级，SettingActivity 中检查更新
        Bugly.init(this, getString(R.string.bugly_app_id), BuildConfig.DEBUG)
        //列表的下拉刷新头和上拉加载更多的底部，布局里不另设时用它们
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        // The creators are static on SmartRefreshLayout, so they apply to every refresh layout
        // created later in the process.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    companion object {
        /**
         * The signed-in account, set by updateAccountInfo. Its JVM accessors are renamed so that
         * getAccountInfo() below can fall back to the stored copy.
         */
        @get:JvmName("accountInfo")
        @set:JvmName("accountInfo")
        var accountInfo: MonitorLoginResultBean? = null

        /**
         * Assigned in onCreate and used as the one session for the message DAO; it is null only
         * before onCreate runs.
         */
        var daoSession: DaoSession? = null

        /**
         * Loads lazily: the first call after process start reads the saved copy, and when nothing
         * was saved the field stays null, so every later call reads again.
         */
        fun getAccountInfo(): MonitorLoginResultBean? {
            if (accountInfo == null) {
                // The cast is nullable, so a missing entry gives null rather than an exception.
                accountInfo = SharePreferenceUtil.readObject(SharePreferenceKeys.ACCOUNT_INFO) as MonitorLoginResultBean?
            }
            return accountInfo
        }

        /**
         * 刷新账号信息：成功时保存并更新 accountInfo，失败时只通知 listener
         */
        fun updateAccountInfo(listener: UpdateAccountInfoListener? = null) {
            // The default null lets Kotlin callers refresh without a callback; from Java the
            // listener has to be passed, since there is no @JvmOverloads.
            HttpUtil.get("https://api.example:8082/api/worker/front/account/info", object : HttpCallBack<MonitorLoginResultBean>() {
                override fun onStatusOk(t: MonitorLoginResultBean?) {
                    super.onStatusOk(t)
                    // A null body also sets accountInfo to null and passes null to saveObject.
                    accountInfo = t
                    SharePreferenceUtil.saveObject(t, SharePreferenceKeys.ACCOUNT_INFO)
                    listener?.success()
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    super.onStatusFailure(resultBaseBean)
                    // On failure the cached and saved accounts are left unchanged.
                    listener?.failure()
                }

                override fun onFailure() {
                    super.onFailure()
                    listener?.failure()
                }
            })
        }

        /**
         * 获取平台设置（保证金收款账户）并保存
         */
        fun getSettings() {
            HttpUtil.get("https://api.example:8082/api/worker/front/public/settings", object : HttpCallBack<SettingsResultBean>() {
                override fun onStatusOk(t: SettingsResultBean?) {
                    super.onStatusOk(t)
                    // Nothing happens on failure, so getSettingsResultBean keeps returning the
                    // earlier saved value or an empty bean.
                    SharePreferenceUtil.saveObject(t, SharePreferenceKeys.SETTINGS)
                }
            })
        }

        /**
         * 保存的平台设置，未获取过时各字段为空
         */
        fun getSettingsResultBean(): SettingsResultBean {
            // Never returns null: when nothing was saved, it returns a new SettingsResultBean
            // without storing it.
            return SharePreferenceUtil.readObject(SharePreferenceKeys.SETTINGS) as SettingsResultBean? ?: SettingsResultBean()
        }
    }
}

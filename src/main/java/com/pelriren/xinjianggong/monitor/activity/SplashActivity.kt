/*
 * Shows a splash screen that makes sure storage permission is asked for, then logs in from saved
 * login data and opens the main or login screen. onCreate records the start time, then either
 * calls autoLogin at once or asks for the permission first. If the permission is denied, a dialog
 * offers the settings screen. The shared loadOnce flag lets onResume pick up the login once the
 * user comes back with the permission granted. Every path ends in startAct, which holds the splash
 * for a minimum time and then finishes this activity.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.IntentUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.listener.UpdateAccountInfoListener
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * 欢迎界面
 */

class SplashActivity : BaseActivity() {

    /**
     * Set only when the user leaves for the settings screen; every login path clears it so
     * onResume does not log in a second time.
     */
    private var loadOnce = false
    private var startTime = 0L
    private val PERSISTENT_TIME = 1500

    private var handler: Handler? = null

    /**
     * The handler is bound to the looper of the thread that builds the activity; with no looper it
     * stays null.
     */
    init {
        val looper = Looper.myLooper()
        if (looper != null) {
            handler = Handler(looper)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken before anything else so that startAct measures the splash time from creation.
        startTime = System.currentTimeMillis()
        setContentView(R.layout.activity_splash)
        setListeners()

        // When a dialog is already on screen, the permission request is skipped and login goes
        // ahead directly.
        if (!DialogUtil.isShowing()) {
            val mRationale = Rationale<List<String>> { context: Context?, data: List<String>?, executor: RequestExecutor? ->
                executor?.execute()
                executor?.cancel()
            }
            if (AndPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                autoLogin()
                loadOnce = false
            } else {
                AndPermission.with(this@SplashActivity).runtime()
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .onGranted {
                            autoLogin()
                            loadOnce = false
                        }.onDenied {
                            if (!DialogUtil.isShowing()) {
                                doAfterDenied()
                            }
                        }.start()
            }
        } else {
            autoLogin()
            loadOnce = false
        }
    }

    private fun doAfterDenied() {
        // The first listener sends the user to settings and arms loadOnce for onResume. The second
        // listener goes on to log in without the permission.
        DialogUtil.showDialogSimpleDismiss("权限申请", "未授予存储空间权限，部分功能将不能正常使用，现在去设置？", "确定", true, object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                IntentUtil.openSetting()
                loadOnce = true
            }
        }, object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                autoLogin()
                loadOnce = false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // loadOnce is true only after the user chose to open settings, so on return the dialog is
        // dismissed and login goes on only when storage permission is now held.
        if (loadOnce && AndPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            DialogUtil.dismiss()
            autoLogin()
            loadOnce = false
        }
    }

    // Keeps the splash screen visible for at least PERSISTENT_TIME ms before moving on
    private fun startAct(intent: Intent) {
        // For example, if 400 ms have passed, timeLeft is 1100 and the move is posted with that
        // delay. At 1500 ms or more, timeLeft is 0 or less, so the move happens at once.
        val timeLeft = PERSISTENT_TIME - (System.currentTimeMillis() - startTime)
        if (1 <= timeLeft && PERSISTENT_TIME > timeLeft) {
            handler?.postDelayed({
                startActivity(intent)
                finish()
            }, timeLeft)
        } else {
            super.startActivity(intent)
            finish()
        }
    }

    private fun autoLogin() {
        // A missing login entry falls back to an empty value and leads to the login screen.
        val loginInfo = SharePreferenceUtil.get(SharePreferenceKeys.LOGIN, "") as String
        if (StringUtil.isEmpty(loginInfo))
            startAct(Intent(this, LoginActivity::class.java))
        else {
            MyApplication.updateAccountInfo(object : UpdateAccountInfoListener() {
                override fun success() {
                    super.success()
                    startAct(Intent(this@SplashActivity, MainActivity::class.java))
                }

                override fun failure() {
                    super.failure()
                    // Saved account data is cleared when the refresh fails, so the user must log
                    // in again.
                    AccountUtil.clear()
                    startAct(Intent(this@SplashActivity, LoginActivity::class.java))
                }
            })
        }
    }


    private fun setListeners() {

    }
}

package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import apistub.ApiServer
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the app under Robolectric against a fresh API stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiServer

    @Before
    fun startApi() {
        api = ApiServer.start()
        System.setProperty("api.base", api.base)
        MyApplication.accountInfo = null
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
    }

    @After
    fun stopApi() = api.stop()

    /** Runs the main looper, its clock kept with real time, until [done] holds, while the stand-in answers. */
    fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests finish when there is nothing particular to wait for. */
    fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Signs in as the seed account with this phone, as a saved login, and loads the account. */
    fun signIn(phone: String) {
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, api.tokenFor(phone))
        MyApplication.accountInfo = null
        MyApplication.updateAccountInfo()
        waitUntil { MyApplication.accountInfo != null }
    }

    fun <T : Activity> build(cls: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup()

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T = build(cls, intent).get()

    /** Pulls the list down once its layout is idle. */
    fun pullToRefresh(layout: SmartRefreshLayout) {
        waitUntil { layout.state == RefreshState.None }
        assertTrue(layout.autoRefresh())
    }

    /** Pulls the list up once its layout is idle. */
    fun loadMore(layout: SmartRefreshLayout) {
        waitUntil { layout.state == RefreshState.None }
        assertTrue(layout.autoLoadMore())
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Clicks past the double-click guard. */
    fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

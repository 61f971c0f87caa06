package com.pelriren.xinjianggong.monitor

import com.pelriren.xinjianggong.monitor.activity.LoginActivity
import com.pelriren.xinjianggong.monitor.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun noSavedLoginOpensLogin() {
        start(SplashActivity::class.java)
        var next = nextStarted()
        waitUntil { next = next ?: nextStarted(); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }
}

/*
 * Starts the app from SplashActivity with no saved login and checks that it reaches LoginActivity.
 * Both screens are rendered to numbered PNG files along the way. Native graphics mode makes
 * drawing the view tree into a bitmap produce real pixels.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.pelriren.xinjianggong.monitor.activity.LoginActivity
import com.pelriren.xinjianggong.monitor.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the app from its launcher activity, each screen it reaches printed and saved under target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {
    @Test
    fun startWithoutSavedLoginReachesLogin() {
        val splash = start(SplashActivity::class.java)
        show(1, splash)
        var next = nextStarted()
        // The first intent found is kept, because each nextStarted call removes it from the queue.
        waitUntil { next = next ?: nextStarted(); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        show(2, Robolectric.buildActivity(LoginActivity::class.java, next).setup().get())
    }

    private fun show(n: Int, activity: Activity) {
        val root = activity.window.decorView
        // The decor view is measured and laid out at 360 by 640 by hand, because nothing else
        // sizes it before it is drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 360, 640)
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Names each file by step and class, for example 2-LoginActivity.png, and creates the
        // folder if it is missing.
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $n: ${activity.javaClass.name} -> $file")
    }
}

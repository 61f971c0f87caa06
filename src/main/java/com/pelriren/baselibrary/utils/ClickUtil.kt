package com.pelriren.baselibrary.utils

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

class ClickUtil {

    companion object {
        /*模拟一次手指点击（按下、抬起），如让输入框获得焦点*/
        fun imitationClick(view: View) {
            val time = SystemClock.uptimeMillis()
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val event = MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0)
                view.dispatchTouchEvent(event)
                event.recycle()
            }
        }
    }
}

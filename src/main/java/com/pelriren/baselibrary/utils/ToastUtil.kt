package com.pelriren.baselibrary.utils

import android.view.Gravity
import android.widget.Toast
import com.pelriren.baselibrary.BaseApplication

class ToastUtil {

    companion object {
        fun showShort(msg: String?) = show(msg, Toast.LENGTH_SHORT, false)

        fun showLong(msg: String?) = show(msg, Toast.LENGTH_LONG, false)

        fun showMiddleToast(msg: String?) = show(msg, Toast.LENGTH_SHORT, true)

        fun showLongMiddleToast(msg: String?) = show(msg, Toast.LENGTH_LONG, true)

        private fun show(msg: String?, duration: Int, middle: Boolean) {
            if (msg.isNullOrEmpty()) return
            val toast = Toast.makeText(BaseApplication.application, msg, duration)
            if (middle) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}

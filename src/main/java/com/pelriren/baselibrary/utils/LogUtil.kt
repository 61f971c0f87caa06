package com.pelriren.baselibrary.utils

import android.util.Log

class LogUtil {

    companion object {
        fun e(tag: String?, msg: Any?) {
            Log.e(tag, msg.toString())
        }

        fun i(msg: Any?) {
            Log.i("LogUtil", msg.toString())
        }
    }
}

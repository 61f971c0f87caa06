// Stand-in for Toaster (com.acmenxd.toaster): shows a custom view as an Android Toast at a gravity for a given time.
package com.acmenxd.toaster

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

class Toaster {
    companion object {
        fun show(nw: ToastNW, duration: ToastDuration, gravity: Int, view: View) {
            val toast = Toast(view.context)
            toast.setGravity(gravity, 0, 0)
            toast.view = view
            toast.duration = if (duration.ms > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            toast.show()
            Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, duration.ms.toLong())
        }
    }
}

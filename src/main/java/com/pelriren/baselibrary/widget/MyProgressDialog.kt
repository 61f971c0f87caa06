/*
 * Shows a non-cancelable progress dialog on the current activity and keeps it in one shared field,
 * so a new message replaces any dialog still showing. dismiss skips the window call when the owner
 * activity is destroyed and always clears the field.
 */
package com.pelriren.baselibrary.widget

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelriren.baselibrary.BaseApplication
import com.pelriren.baselibrary.R

/*加载中对话框，显示在当前 Activity 上；请求结束时 HttpUtil 关闭它*/
class MyProgressDialog {

    companion object {
        private var dialog: Dialog? = null

        fun showMessage(message: String?) {
            dismiss()
            val activity = BaseApplication.nowActivity ?: return
            val view = LayoutInflater.from(activity).inflate(R.layout.base_dialog_progress, null)
            view.findViewById<TextView>(R.id.base_tv_progress_message).apply {
                text = message
                // A null or empty message hides the label, leaving only the progress layout.
                visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            dialog = Dialog(activity, R.style.BaseDialog).apply {
                setOwnerActivity(activity)
                setContentView(view)
                // Back press cannot close it; only dismiss does.
                setCancelable(false)
                show()
            }
        }

        fun dismiss() {
            dialog?.let { if (it.ownerActivity?.isDestroyed != true) it.dismiss() }
            dialog = null
        }
    }
}

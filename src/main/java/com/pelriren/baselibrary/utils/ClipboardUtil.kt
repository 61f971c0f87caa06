package com.pelriren.baselibrary.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.pelriren.baselibrary.BaseApplication

class ClipboardUtil {

    companion object {
        fun copyToClipboard(text: String?) {
            val clipboard = BaseApplication.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        }
    }
}

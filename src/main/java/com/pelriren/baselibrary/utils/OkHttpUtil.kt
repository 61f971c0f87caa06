/*
 * Builds an OkHttp upload body from a content Uri, reading it through the application's
 * ContentResolver.
 */
package com.pelriren.baselibrary.utils

import android.net.Uri
import com.pelriren.baselibrary.BaseApplication
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpUtil {

    companion object {
        /*获取文件的RequestBody*/
        fun getFileRequestBody(uri: Uri): RequestBody? {
            val application = BaseApplication.application
            // Reads the whole stream into memory and closes it. A null stream yields a null body,
            // while a missing file throws FileNotFoundException to the caller.
            val readBytes = application.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            return readBytes?.toRequestBody("image/*".toMediaType())
        }
    }
}

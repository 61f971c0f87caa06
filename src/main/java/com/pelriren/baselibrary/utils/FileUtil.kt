package com.pelriren.baselibrary.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.pelriren.baselibrary.BaseApplication
import java.io.File

class FileUtil {

    companion object {
        /*content uri 对应的文件路径；媒体库没有路径时复制到缓存目录*/
        fun getRealPath(context: Context?, uri: Uri): String? {
            val resolver = (context ?: BaseApplication.application).contentResolver
            resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (it.moveToFirst() && index >= 0 && !it.isNull(index)) return it.getString(index)
            }
            val file = File((context ?: BaseApplication.application).cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            return file.path
        }
    }
}

package com.pelriren.baselibrary.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View
import com.pelriren.baselibrary.BaseApplication
import java.io.File

class ImageUtil {

    companion object {
        /*保存图片到相册（Pictures 目录），成功返回 true；showToast 时提示保存成功*/
        fun saveBitmap(bitmap: Bitmap, fileName: String, showToast: Boolean): Boolean {
            return try {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                dir.mkdirs()
                val file = File(dir, fileName)
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                BaseApplication.application.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                if (showToast) ToastUtil.showMiddleToast("保存成功")
                true
            } catch (e: Exception) {
                LogUtil.e("ImageUtil", e)
                false
            }
        }

        /*把 View 当前的样子保存为图片*/
        fun saveView(view: View, fileName: String): Boolean {
            if (view.width == 0 || view.height == 0) return false
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return saveBitmap(bitmap, fileName, false)
        }
    }
}

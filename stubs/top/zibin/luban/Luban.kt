// Stand-in for the Luban image compressor: a file at most ignoreBy KB passes through unchanged; a larger one is
// re-encoded as JPEG into the context's cache folder on a worker thread. Callbacks run on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File

class Luban private constructor(private val context: Context?) {
    private var file: File? = null
    private var ignoreBy = 100
    private var listener: OnCompressListener? = null

    fun load(file: File?): Luban {
        this.file = file
        return this
    }

    fun ignoreBy(size: Int): Luban {
        ignoreBy = size
        return this
    }

    fun setCompressListener(listener: OnCompressListener?): Luban {
        this.listener = listener
        return this
    }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        listener?.onStart()
        Thread {
            try {
                val result = compress(file!!)
                main.post { listener?.onSuccess(result) }
            } catch (e: Throwable) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(file: File): File {
        if (file.length() <= ignoreBy * 1024L) return file
        val bitmap = BitmapFactory.decodeFile(file.path) ?: throw IllegalArgumentException("not an image: $file")
        val out = File(context?.cacheDir ?: file.parentFile, "luban_" + System.nanoTime() + ".jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        fun with(context: Context?): Luban = Luban(context)
    }
}

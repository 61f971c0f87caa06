// Stand-in for the EasyPhotos album picker: start() adds a headless fragment that asks the system for one image
// (ACTION_GET_CONTENT, image/*) and hands it back as a Photo; a cancel calls onCancel.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File

class EasyPhotos {
    class AlbumBuilder(private val activity: FragmentActivity) {
        /** One image is picked, as every caller asks for. */
        fun setCount(count: Int): AlbumBuilder = this

        fun start(callback: SelectCallback) {
            val fragment = PickFragment()
            fragment.callback = callback
            activity.supportFragmentManager.beginTransaction().add(fragment, "EasyPhotos").commitAllowingStateLoss()
        }
    }

    class PickFragment : Fragment() {
        var callback: SelectCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            val uri = data?.data
            if (resultCode == Activity.RESULT_OK && uri != null) {
                val photo = photo(uri)
                // The third argument, whether the original image was chosen, is always false here;
                // EasyPhotos passes the user's choice.
                callback?.onResult(arrayListOf(photo), arrayListOf(photo.path), false)
            } else {
                callback?.onCancel()
            }
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }

        private fun photo(uri: Uri): Photo {
            val file = uri.scheme == "file"
            var path = if (file) uri.path!! else uri.toString()
            var size = if (file) File(path).length() else 0L
            if (uri.scheme == "content") {
                requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                        if (dataIndex >= 0 && !cursor.isNull(dataIndex)) path = cursor.getString(dataIndex)
                        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                    }
                }
            }
            return Photo(uri, path, size)
        }
    }

    companion object {
        /**
         * isShowCamera and imageEngine are ignored; EasyPhotos's album offers a camera entry when
         * isShowCamera is true and draws thumbnails through imageEngine.
         */
        fun createAlbum(activity: FragmentActivity, isShowCamera: Boolean, imageEngine: ImageEngine?): AlbumBuilder =
            AlbumBuilder(activity)

        fun createAlbum(fragment: Fragment, isShowCamera: Boolean, imageEngine: ImageEngine?): AlbumBuilder =
            AlbumBuilder(fragment.requireActivity())
    }
}

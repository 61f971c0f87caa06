// Stand-in for Umeng share's UMImage: an image to share, given by resource id, with an optional thumbnail.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context?, val resId: Int) {
    var thumb: UMImage? = null
        private set

    fun setThumb(thumb: UMImage?) {
        this.thumb = thumb
    }
}

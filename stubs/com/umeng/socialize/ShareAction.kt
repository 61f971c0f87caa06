// Stand-in for Umeng share's ShareAction: no share service here; share() records the last share (platform, media) in the companion.
package com.umeng.socialize

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareAction(val activity: Activity?) {
    private var platform: SHARE_MEDIA? = null
    private var media: UMImage? = null

    fun setPlatform(platform: SHARE_MEDIA?): ShareAction {
        this.platform = platform
        return this
    }

    fun withMedia(media: UMImage?): ShareAction {
        this.media = media
        return this
    }

    fun share() {
        lastPlatform = platform
        lastMedia = media
    }

    companion object {
        var lastPlatform: SHARE_MEDIA? = null
        var lastMedia: UMImage? = null
    }
}

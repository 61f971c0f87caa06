// Stand-in for Umeng share's UMShareAPI: no client app answers here, so results passed on are dropped.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = UMShareAPI()

        fun get(context: Context?): UMShareAPI = instance
    }
}

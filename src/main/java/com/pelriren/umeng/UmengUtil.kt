package com.pelriren.umeng

import android.content.Context

class UmengUtil {
    companion object {
        /** Whether the WeChat client is installed. */
        fun isWeixinAvilible(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

        /** Whether a QQ client (QQ or TIM) is installed. */
        fun isQQClientAvailable(context: Context): Boolean =
            isInstalled(context, "com.tencent.mobileqq", "com.tencent.tim")

        private fun isInstalled(context: Context, vararg names: String): Boolean =
            context.packageManager.getInstalledPackages(0).any { it.packageName in names }
    }
}

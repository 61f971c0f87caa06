package com.pelriren.baselibrary.utils

import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics

class DensityUtil {

    companion object {
        /*按设计稿宽度 designWidth(dp) 适配：屏幕宽度恰为 designWidth 个 dp*/
        fun scale(activity: Activity, designWidth: Float) {
            val system = Resources.getSystem().displayMetrics
            val metrics = activity.resources.displayMetrics
            val density = metrics.widthPixels / designWidth
            metrics.density = density
            metrics.scaledDensity = density * system.scaledDensity / system.density
            metrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
        }
    }
}

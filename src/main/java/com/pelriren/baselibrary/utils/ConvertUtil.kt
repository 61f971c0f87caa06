package com.pelriren.baselibrary.utils

import com.pelriren.baselibrary.BaseApplication

class ConvertUtil {

    companion object {
        fun dp2px(dp: Int): Int = (dp * BaseApplication.application.resources.displayMetrics.density + 0.5f).toInt()
    }
}

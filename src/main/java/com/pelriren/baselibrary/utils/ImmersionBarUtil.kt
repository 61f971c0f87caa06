package com.pelriren.baselibrary.utils

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar
import com.pelriren.baselibrary.R

class ImmersionBarUtil {

    companion object {
        /*白色状态栏，深色字*/
        fun setWhiteBgDarkBar(activity: Activity) {
            ImmersionBar.with(activity).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init()
        }
    }
}

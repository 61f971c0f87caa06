package com.pelriren.baselibrary.utils

import java.io.File

class LubanUtil {

    companion object {
        /*不压缩的阈值（KB）：不超过 500KB 的图片原样上传*/
        fun getIgnoreBy(file: File?): Int = 500
    }
}

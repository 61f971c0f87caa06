package com.pelriren.baselibrary.interfaces

/*输入框有内容时 onConfirm，清空时 onCancel*/
interface CheckPostStatusListener {
    fun onConfirm()

    fun onCancel()
}

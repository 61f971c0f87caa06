// Stand-in for Android-PickerView's OnDismissListener: told when the picker closes.
package com.bigkoo.pickerview.listener

fun interface OnDismissListener {
    fun onDismiss(o: Any?)
}

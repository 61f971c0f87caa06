/*
 * Base fragment that holds refreshUI data arriving while hidden and replays it in arrival order on
 * resume. It also offers empty page-change hooks for subclasses.
 */
package com.pelriren.baselibrary.fragment

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /*不可见时收到的数据，可有多份（如介绍和证书），onResume 时按顺序重放*/
    private val refreshData = ArrayList<Any?>()

    open fun refreshUI(data: Any?) {
        if (isVisible) refreshData.clear() else refreshData.add(data)
    }

    override fun onResume() {
        super.onResume()
        // Iterates a copy, because refreshUI adds to or clears the list that would otherwise be
        // iterated.
        val pending = ArrayList(refreshData)
        pending.forEach { refreshUI(it) }
        refreshData.clear()
    }

    var excOne = true

    open fun beforePageChanged(){}

    open fun afterPageChanged(){}
}

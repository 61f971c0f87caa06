package com.pelriren.baselibrary.fragment

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    private var shouldRefreshUIWhenResume = false
    private var refreshData: Any? = null

    open fun refreshUI(data: Any?) {
        refreshData = data
        shouldRefreshUIWhenResume =  !isVisible
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefreshUIWhenResume) {
            refreshUI(refreshData)
            shouldRefreshUIWhenResume = false
        }
    }

    var excOne = true

    open fun beforePageChanged(){}

    open fun afterPageChanged(){}
}

/*
 * Payment result callback with empty defaults, so subclasses override only the outcomes they
 * handle.
 */
package com.pelriren.baselibrary.interfaces

open class PayListener {
    open fun onSuccess(result: String) {}

    open fun onFailure(result: String){}
}

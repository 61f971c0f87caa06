/*
 * Callback base class with empty, open success and failure hooks for subclasses to override.
 */
package com.pelriren.xinjianggong.monitor.listener

open class UpdateAccountInfoListener {
    open fun success(){}
    open fun failure(){}
}

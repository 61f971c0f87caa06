// Stand-in for Toaster's ToastDuration: how long a toast shows, in milliseconds.
package com.acmenxd.toaster

class ToastDuration(val ms: Int) {
    companion object {
        fun mk(ms: Int): ToastDuration = ToastDuration(ms)
    }
}

// Stand-in for Toaster's ToastNW: whether a toast waits for the one showing; the app only shows without waiting.
package com.acmenxd.toaster

enum class ToastNW { No_NEED_WAIT }

package com.pelriren.baselibrary.utils

import java.util.Locale

class DecimalUtil {

    companion object {
        fun oneDecimal(number: Number?): String = String.format(Locale.US, "%.1f", number?.toDouble() ?: 0.0)

        fun twoDecimal(number: Number?): String = String.format(Locale.US, "%.2f", number?.toDouble() ?: 0.0)
    }
}

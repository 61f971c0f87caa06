package com.pelriren.baselibrary.utils

class StringUtil {

    companion object {
        fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

        fun isCellPhoneNumber(s: String?): Boolean = s != null && Regex("^1\\d{10}$").matches(s)

        fun append(vararg s: String?): String = s.joinToString("") { it ?: "" }
    }
}

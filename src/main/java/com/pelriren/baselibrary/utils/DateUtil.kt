package com.pelriren.baselibrary.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtil {

    companion object {
        private const val FULL = "yyyy-MM-dd HH:mm:ss"

        /*可解析毫秒数、yyyyMMdd 及常见的日期字符串，解析不了返回 null*/
        fun turnString2Date(date: String?): Date? {
            val s = date?.trim()
            if (s.isNullOrEmpty()) return null
            if (s.all { it.isDigit() }) {
                return if (s.length == 8) parse(s, "yyyyMMdd") else Date(s.toLong())
            }
            for (pattern in arrayOf(FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy.MM.dd", "yyyy/MM/dd", "yyyy.M")) {
                parse(s, pattern)?.let { return it }
            }
            return null
        }

        private fun parse(s: String, pattern: String): Date? = try {
            SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(s)
        } catch (e: Exception) {
            null
        }

        fun getDateString(date: Date?, pattern: String = FULL): String =
            if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)

        fun getDateSimpleString(date: Date?): String = getDateString(date, "yyyy-MM-dd")

        fun convertDate(date: String?, pattern: String): String = getDateString(turnString2Date(date), pattern)

        fun convertDate(milliseconds: Long, pattern: String): String = getDateString(Date(milliseconds), pattern)

        fun getDateStringFromMillisecondsString(milliseconds: String?): String = convertDate(milliseconds, FULL)

        /*解析不了为 0*/
        fun getMilliseconds(date: String?): Long = turnString2Date(date)?.time ?: 0

        fun getNowDate(): String = getDateString(Date())

        fun getTimeStamp(): String = System.currentTimeMillis().toString()

        /*现在是否早于 date*/
        fun before(date: String?): Boolean = System.currentTimeMillis() < getMilliseconds(date)
    }
}

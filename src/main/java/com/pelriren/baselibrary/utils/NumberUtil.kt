/*
 * Parses a string as Int and returns 0 for null or unparsable text, such as "12a" or the
 * overflowing "2147483648".
 */
package com.pelriren.baselibrary.utils

class NumberUtil {

    companion object{

        fun string2Int(number: String?): Int {
            return try {
                if (number == null) 0 else number.toInt()
            } catch (e: Exception) {
                0
            }
        }

    }
}

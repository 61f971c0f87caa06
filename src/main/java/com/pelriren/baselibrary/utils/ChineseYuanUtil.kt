package com.pelriren.baselibrary.utils

import java.math.RoundingMode

class ChineseYuanUtil {

    companion object {
        private const val NUMBERS = "零壹贰叁肆伍陆柒捌玖"
        private val UNITS = arrayOf("", "拾", "佰", "仟")
        private val GROUP_UNITS = arrayOf("", "万", "亿", "万亿")

        /*金额转中文大写，如 1005.5 -> 壹仟零伍元伍角*/
        fun convert(amount: String?): String {
            val cents = amount?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.movePointRight(2)?.toLong() ?: return ""
            if (cents == 0L) return "零元整"
            val yuan = cents / 100
            val jiao = (cents / 10 % 10).toInt()
            val fen = (cents % 10).toInt()
            val sb = StringBuilder()
            if (yuan > 0) sb.append(integer(yuan)).append("元")
            if (jiao == 0 && fen == 0) return sb.append("整").toString()
            if (jiao > 0) sb.append(NUMBERS[jiao]).append("角") else if (yuan > 0) sb.append("零")
            if (fen > 0) sb.append(NUMBERS[fen]).append("分")
            return sb.toString()
        }

        private fun integer(number: Long): String {
            val s = number.toString()
            val sb = StringBuilder()
            var zero = false
            for (i in s.indices) {
                val digit = s[i] - '0'
                val position = s.length - 1 - i
                if (digit == 0) {
                    zero = true
                } else {
                    if (zero) sb.append("零")
                    zero = false
                    sb.append(NUMBERS[digit]).append(UNITS[position % 4])
                }
                if (position % 4 == 0 && position > 0 && s.substring(maxOf(0, i - 3), i + 1).any { it != '0' }) {
                    sb.append(GROUP_UNITS[position / 4])
                }
            }
            return sb.toString()
        }
    }
}

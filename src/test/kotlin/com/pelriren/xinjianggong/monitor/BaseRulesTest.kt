/*
 * Checks the base library's helpers under Robolectric: amounts written in Chinese capital
 * numerals, date parsing and formatting, decimal rounding, cell-phone validation and click
 * debouncing. Each test calls the helpers directly and asserts exact strings or counts, so any
 * change to a helper's output format fails here.
 */
package com.pelriren.xinjianggong.monitor

import android.view.View
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ChineseYuanUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DecimalUtil
import com.pelriren.baselibrary.utils.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The base library's rules that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {
    @Test
    fun amountsInChineseCapitals() {
        assertEquals("壹仟零伍元伍角", ChineseYuanUtil.convert("1005.5"))
        assertEquals("壹拾万元整", ChineseYuanUtil.convert("100000"))
        assertEquals("壹万零伍元整", ChineseYuanUtil.convert("10005"))
        assertEquals("伍分", ChineseYuanUtil.convert("0.05"))
        // Input that is not a number gives an empty string here, not an exception.
        assertEquals("", ChineseYuanUtil.convert("abc"))
    }

    @Test
    fun datesConvertBetweenTheServersForms() {
        assertEquals("2024.5.1 08:30", DateUtil.convertDate("2024-05-01 08:30:00", "yyyy.M.d HH:mm"))
        // A compact eight-digit date is accepted as well as the dashed form with seconds.
        assertEquals("2024-05-01", DateUtil.convertDate("20240501", "yyyy-MM-dd"))
        val ms = DateUtil.getMilliseconds("2024-05-01 08:30:00")
        // Milliseconds go through a string and back, so the two conversions must use the same time
        // zone and pattern.
        assertEquals("2024-05-01 08:30:00", DateUtil.getDateStringFromMillisecondsString(ms.toString()))
        // An unparseable date yields 0 rather than throwing.
        assertEquals(0L, DateUtil.getMilliseconds("not a date"))
        // before is true when now is earlier than the given date, so the far-future date passes
        // and the past one fails.
        assertTrue(DateUtil.before("2999-01-01"))
        assertFalse(DateUtil.before("2000-01-01"))
        // 1.46 rounds to one place as 1.5, and null is formatted as zero with two places.
        assertEquals("1.5", DecimalUtil.oneDecimal(1.46))
        assertEquals("0.00", DecimalUtil.twoDecimal(null))
    }

    @Test
    fun cellPhoneNumbersHaveElevenDigitsFromOne() {
        assertTrue(StringUtil.isCellPhoneNumber("13800000001"))
        // Ten digits, a leading 2 and a trailing letter are each refused; only eleven digits
        // starting with 1 pass.
        assertFalse(StringUtil.isCellPhoneNumber("1380000000"))
        assertFalse(StringUtil.isCellPhoneNumber("23800000001"))
        assertFalse(StringUtil.isCellPhoneNumber("1380000000a"))
    }

    @Test
    fun aSecondClickWithinHalfASecondIsIgnored() {
        var clicks = 0
        val listener = object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) { clicks++ }
        }
        val view = View(RuntimeEnvironment.getApplication()).apply { setOnClickListener(listener) }
        view.performClick()
        // The second click comes at the same clock time as the first, so the listener drops it.
        view.performClick()
        assertEquals(1, clicks)
        // Robolectric's clock is moved 600 ms, past the half-second window, so the third click
        // counts again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        view.performClick()
        assertEquals(2, clicks)
    }
}

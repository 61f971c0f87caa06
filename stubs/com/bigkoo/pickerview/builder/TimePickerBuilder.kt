// Stand-in for Android-PickerView's TimePickerBuilder: sets up a TimePickerView (a system date picker dialog).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, true, true, true)

    /** Which of year, month, day, hour, minute, second are picked; an unpicked day is the 1st. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    fun build(): TimePickerView = TimePickerView(context, listener, type)
}

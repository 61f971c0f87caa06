// Stand-in for Android-PickerView's TimePickerView: a system DatePickerDialog that hands the chosen date (at 00:00) to the listener.
package com.bigkoo.pickerview.view

import android.app.DatePickerDialog
import android.content.Context
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView(context: Context, listener: OnTimeSelectListener, type: BooleanArray) {
    private val now = Calendar.getInstance()
    val dialog = DatePickerDialog(context, { picker, year, month, day ->
        val date = Calendar.getInstance()
        date.clear()
        // Only the day flag of type counts here; the library's picker shows a wheel for every flag
        // set.
        date.set(year, month, if (type[2]) day else 1)
        listener.onTimeSelect(date.time, picker)
    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

    fun setOnDismissListener(listener: OnDismissListener): TimePickerView {
        dialog.setOnDismissListener { listener.onDismiss(this) }
        return this
    }

    fun show() {
        dialog.show()
    }
}

/*
 * A compound view that wraps an EditText and a counter label. init inflates the layout, reads hint
 * and maxLength from the XML attributes, caps input with a length filter and installs one
 * TextWatcher. Each text change updates the counter, enables or disables the optional post button
 * and reports to checkPostStatusListener whether there is text. The content property reads and
 * writes the EditText directly, so setting it also runs the watcher.
 */
package com.pelriren.baselibrary.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelriren.baselibrary.R
import com.pelriren.baselibrary.interfaces.CheckPostStatusListener

/*多行输入框，右下角显示字数；读取 android:hint、android:maxLength；有内容时可用提交按钮*/
class InputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val etInput: EditText
    private val tvCount: TextView
    private val maxLength: Int
    private var postBtn: View? = null

    var checkPostStatusListener: CheckPostStatusListener? = null

    var content: String?
        get() = etInput.text.toString()
        set(value) = etInput.setText(value)

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.base_input_view, this)
        etInput = findViewById(R.id.base_et_input)
        tvCount = findViewById(R.id.base_tv_input_count)
        // Attributes are read by their position in this array: index 0 is hint and index 1 is
        // maxLength.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.maxLength))
        etInput.hint = a.getText(0)
        // Defaults to 200 when maxLength is absent, which gives an initial label of 0/200.
        maxLength = a.getInt(1, 200)
        a.recycle()
        // The filter enforces the same limit the counter shows, so the label never goes past
        // 200/200 with the default.
        etInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        tvCount.text = "0/$maxLength"
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                tvCount.text = "${s?.length ?: 0}/$maxLength"
                postBtn?.isEnabled = !s.isNullOrEmpty()
                // The listener is called on every change, not only when the text goes from empty
                // to filled or back.
                if (s.isNullOrEmpty()) checkPostStatusListener?.onCancel() else checkPostStatusListener?.onConfirm()
            }
        })
    }

    /*有内容时才可点的提交按钮*/
    fun setPostBtn(button: View) {
        postBtn = button
        // Syncs the button to the current text at once, since the watcher updates it only on the
        // next change.
        button.isEnabled = !etInput.text.isNullOrEmpty()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passed on to the EditText, because disabling the LinearLayout alone does not stop its
        // children from taking input.
        etInput.isEnabled = enabled
    }
}

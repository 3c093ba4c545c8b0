/*
 * A numeric EditText capped at LENGTH characters that passes every text change, once applied, to
 * one callback together with whether the field is full.
 */
package com.lorvenor.beidou_android.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The six-digit code field: each change reports the text and whether all six digits are in. */
class VerifyCodeView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var listener: ((String, Boolean) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // The length filter keeps the text at most six long, so the flag is true exactly
                // at six: "12345" gives false and "123456" gives true; null text is reported as
                // empty with false.
                listener?.invoke(text, text.length == LENGTH)
            }
        })
    }

    /**
     * Only one callback is held, so a second call replaces the first, and changes made before any
     * call are not reported.
     */
    fun setOnTextChangeListener(listener: (String, Boolean) -> Unit) {
        this.listener = listener
    }

    companion object {
        const val LENGTH = 6
    }
}

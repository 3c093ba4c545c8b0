package com.lorvenor.beidou_android.utils

import android.text.InputFilter
import android.widget.EditText

object InputFilterUtils {
    /** Keeps spaces and special characters out of the field: only letters and digits go in. */
    fun setEditTextInhibitInputSpaChat(editText: EditText) {
        val filter = InputFilter { source, start, end, _, _, _ ->
            val kept = source.subSequence(start, end).filter { it.isLetterOrDigit() }
            if (kept.length == end - start) null else kept
        }
        editText.filters = editText.filters + filter
    }
}

/*
 * Attaches a stored span to a Spannable, exclusive at both ends. It skips the span when end
 * exceeds the text length, e.g. end 10 on 8 characters.
 */
package com.drarino.appkit

import android.text.Spannable
import android.text.Spanned

data class Span(val span: Any, val start: Int, val end: Int) {
    fun applyTo(spannable: Spannable) {
        if (end > spannable.length) {
            return
        }

        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

package com.bralerix.inputmethod.compat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;

/**
 * Marks committed auto-corrected text with a {@link SuggestionSpan} carrying the auto-correction
 * flag, so the editor can underline it.
 */
public class AutoCorrectSpans {

    private AutoCorrectSpans() {
    }

    public static CharSequence createAutoCorrectText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Spannable spannable = new SpannableString(text);
        SuggestionSpan span = new SuggestionSpan(context, null, new String[0],
                SuggestionSpan.FLAG_AUTO_CORRECTION, null);
        spannable.setSpan(span, 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
        return spannable;
    }
}

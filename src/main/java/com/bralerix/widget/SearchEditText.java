package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A search field inside the keyboard. The keyboard types into it through the connection from
 * onCreateInputConnection and starts its input view with getEditInfo().
 */
public class SearchEditText extends AppCompatEditText {

    private final EditorInfo editorInfo = new EditorInfo();

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A connection to this field; outAttrs may be null, getEditInfo() then describes the field. */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return super.onCreateInputConnection(outAttrs != null ? outAttrs : editorInfo);
    }

    /** The EditorInfo of this field, filled by onCreateInputConnection. */
    public EditorInfo getEditInfo() {
        if (editorInfo.packageName == null) {
            editorInfo.packageName = getContext().getPackageName();
        }
        return editorInfo;
    }
}

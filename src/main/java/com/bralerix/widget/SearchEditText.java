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

    private EditorInfo editorInfo;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new EditorInfo for this field, with this app's package; subclasses may adjust it.
     */
    protected EditorInfo createEditorInfo() {
        EditorInfo info = new EditorInfo();
        info.packageName = getContext().getPackageName();
        return info;
    }

    /**
     * A connection to this field; outAttrs may be null, a new EditorInfo from createEditorInfo is
     * then filled and getEditInfo() returns it.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (outAttrs == null) {
            editorInfo = createEditorInfo();
            outAttrs = editorInfo;
        }
        return super.onCreateInputConnection(outAttrs);
    }

    /** The EditorInfo of this field, as last filled by onCreateInputConnection. */
    public EditorInfo getEditInfo() {
        if (editorInfo == null) {
            editorInfo = createEditorInfo();
        }
        return editorInfo;
    }
}

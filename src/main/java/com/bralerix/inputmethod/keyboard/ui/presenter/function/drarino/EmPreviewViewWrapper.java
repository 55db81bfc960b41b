package com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.drarino.appkit.EmKit;
import com.drarino.appkit.EmPreviewView;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoHelper;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoSession;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;

/**
 * Each time this view becomes visible, it registers itself with EmKit and sends the current
 * field's full text and cursor to the Drarino session.
 */
public class EmPreviewViewWrapper extends EmPreviewView {

    public EmPreviewViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmPreviewViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Registered before any early return, so EmKit holds this view even when no text is
            // sent.
            EmKit.getInstance().setPreviewView(this);
            notifyEditorText();
        }
    }

    /** Sends the current field's full text and cursor; the input code calls it on each change. */
    public static void notifyEditorText() {
        EditorInfo editorInfo = InputEditorInfoHolder.getInstance().getCurrentEditorInfo();
        if (editorInfo == null) {
            return;
        }
        // The keyboard's own search field is skipped.
        if ("com.bralerix.widget.SuggestedWordSearchEditText".equals(editorInfo.fieldName)) {
            return;
        }

        final InputConnector connection = InputManager.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        // Text is sent only for messenger apps with Drarino enabled, and never when h.k accepts
        // the input type.
        if (InputTypeUtils.isPasswordInputType(editorInfo.inputType)
                || !DrarinoHelper.isMessengerPackage(editorInfo.packageName)
                || !DrarinoHelper.isDrarinoEnabled()) {
            return;
        }
        DrarinoSession.getInstance().notifyTextChanged(connection.getAllText(),
                connection.getCursorPosition());
    }
}

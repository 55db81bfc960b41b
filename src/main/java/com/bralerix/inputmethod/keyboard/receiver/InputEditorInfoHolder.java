/*
 * Singleton that lets an in-keyboard search field stand in for the host app's editor.
 * startSearchInput restarts the input view on the field's EditorInfo and routes the input
 * connection to the field; clearEditorInfo undoes both. setInputService must be called before
 * either of those methods or getCurrentEditorInfo, since they dereference the service. While the
 * override is active, getCurrentEditorInfo returns the field's info instead of the service's.
 */
package com.bralerix.inputmethod.keyboard.receiver;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.widget.SearchEditText;

public class InputEditorInfoHolder {

    private static InputEditorInfoHolder INSTANCE = new InputEditorInfoHolder();
    private InputMethodService inputService;
    private EditorInfo editorInfo;

    public static InputEditorInfoHolder getInstance() {
        return INSTANCE;
    }

    private InputEditorInfoHolder() {
    }

    public void setInputService(InputMethodService inputService) {
        this.inputService = inputService;
    }

    public void startSearchInput(SearchEditText editText) {
        // The current input view is finished before the connection is swapped and the new view
        // started, so the service sees a finish followed by a start.
        inputService.onFinishInputView(true);
        if (InputManager.getInstance().getConnection() != null) {
            InputManager.getInstance().getConnection().setOverrideConnection(editText.onCreateInputConnection(null));
        }
        editorInfo = editText.getEditInfo();
        inputService.onStartInputView(editorInfo, false);
    }

    public EditorInfo getEditorInfo() {
        return this.editorInfo;
    }

    public void clearEditorInfo() {
        // Returns early when no override is active, so repeated calls do not restart the input
        // view.
        if (editorInfo == null) {
            return;
        }

        editorInfo = null;
        if (InputManager.getInstance().getConnection() != null) {
            InputManager.getInstance().getConnection().setOverrideConnection((InputConnection) null);
        }
        // Restarts the view on the host app's own editor info, taken from the service now that the
        // override is cleared.
        inputService.onStartInputView(inputService.getCurrentInputEditorInfo(), false);
    }

    public EditorInfo getCurrentEditorInfo() {
        if (editorInfo != null) {
            return editorInfo;
        }
        return inputService.getCurrentInputEditorInfo();
    }

    public String getCurrentPackageName() {
        EditorInfo editorInfo = getCurrentEditorInfo();
        // An empty string, not null, is returned when neither source has editor info.
        return editorInfo != null ? editorInfo.packageName : "";
    }

}

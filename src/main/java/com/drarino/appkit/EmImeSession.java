package com.drarino.appkit;

import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmImeSession implements IEmImeSession {
    static EmImeSession current;
    /**
     * Returned when the screen is off. Its empty overrides keep it from ending the real contextual
     * session or touching its null presenter.
     */
    static final EmImeSession NO_OP = new EmImeSession(null, null, null) {

        @Override
        public void finish() {
        }

        @Override
        public void onTextChanged(String text, int cursor) {
        }

    };

    String lastText;
    Integer lastCursor;
    private final String packageName;
    private final List<String> contentMimeTypes;
    private final TrayPresenter presenter;
    private Boolean sessionActive;

    EmImeSession(String packageName, List<String> contentMimeTypes, TrayPresenter presenter) {
        this.lastText = null;
        this.lastCursor = null;
        this.packageName = packageName;
        this.contentMimeTypes = contentMimeTypes;
        this.presenter = presenter;
    }

    static EmImeSession start(InputMethodService imeService) {
        List<String> contentMimeTypes;
        EditorInfo editorInfo = imeService.getCurrentInputEditorInfo();
        String packageName = editorInfo != null ? editorInfo.packageName : null;
        // null means the editor's MIME types are unknown, either because there is no editor or
        // because the API level is below 25. An empty list means the editor declared none.
        if (editorInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            contentMimeTypes = editorInfo.contentMimeTypes != null ? Arrays.asList(editorInfo.contentMimeTypes) : new ArrayList<String>();
        } else {
            contentMimeTypes = null;
        }
        EmImeSession session = new EmImeSession(packageName, contentMimeTypes, EmKit.getInstance().getContextualManager().getTrayPresenter());
        session.initSession();
        current = session;
        return session;
    }

    void initSession() {
        this.sessionActive = EmKit.getInstance().getContextualManager().startSession(this.packageName, this.contentMimeTypes);
    }

    Boolean getSessionActive() {
        return this.sessionActive;
    }

    @Override
    public void finish() {
        EmKit.getInstance().getContextualManager().endSession(true);
        current = null;
    }

    @Override
    public void onTextChanged(String text, int cursor) {
        if (this.presenter == null) {
            return;
        }
        // The same text with a different cursor counts as a cursor move. Any other change,
        // including null text, is reported as a text change. Unchanged text and cursor report
        // nothing.
        String oldText = this.lastText;
        Integer oldCursor = this.lastCursor;
        this.lastText = text;
        this.lastCursor = cursor;
        if (text != null && text.equals(oldText)) {
            if (oldCursor == null || cursor != oldCursor) {
                this.presenter.onUserMovedCursor(cursor);
            }
        } else {
            this.presenter.onTextChanged(text);
        }
    }

}

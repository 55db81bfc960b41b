/*
 * Holds one lazily created singleton that wraps the Drarino kit's IME session. startSession opens
 * it from the input method service when the feature is on, notifyTextChanged forwards editor text
 * to it, and endSession finishes it and drops it. These calls bracket an input session in that
 * order. reset drops the singleton without finishing its session, and getInstance has no locking,
 * so it expects a single calling thread.
 */
package com.bralerix.inputmethod.keyboard.drarino;

import android.inputmethodservice.InputMethodService;

import com.drarino.appkit.EmImeSession;
import com.drarino.appkit.EmKit;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;

/**
 * 管理会话有效性
 */
public final class DrarinoSession {

    private static DrarinoSession instance;

    public static DrarinoSession getInstance() {
        if (instance == null) {
            instance = new DrarinoSession();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }


    /**
     * Null until startSession runs with the feature on, and null again after endSession.
     */
    private EmImeSession session;

    /**
     * With the feature off, any session from an earlier start is left in place rather than
     * replaced.
     */
    public void startSession(InputMethodService service) {
        if (DrarinoHelper.isDrarinoEnabled()) {
            session = EmKit.getInstance().onImeSessionStart(service);
        }
    }

    /**
     * Text is forwarded only after startSession ran while the feature was on. It is not forwarded
     * while the Drarino board module is showing.
     */
    public void notifyTextChanged(String text, int cursor) {
        if (!DrarinoHelper.isDrarinoEnabled() || session == null
                || KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_DRARINO)) {
            return;
        }
        session.onTextChanged(text, cursor);
    }

    public void endSession() {
        // The field is cleared even when there was nothing to finish, so later text changes are
        // ignored until a new start.
        if (session != null) session.finish();
        session = null;
    }
}

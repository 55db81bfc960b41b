/*
 * Remembers the time, editor field and mode of a recorded input, and on dispatchTrigger opens
 * emoji UI if that input is still fresh. recordInput must come first: dispatchTrigger acts only
 * within 5 seconds and in the same field, and only when the device-level switch allows it. Mode 0
 * opens the emoji board and, when remote config enables combos, also opens the combo popup and
 * posts a delayed combo event. Mode 1 only opens the board.
 */
package com.bralerix.manager;

import android.os.Handler;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.config.RemoteConfig;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.util2.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

public class FunTriggerManager {

    private static final FunTriggerManager INSTANCE = new FunTriggerManager();

    /**
     * Holds the wall-clock time in milliseconds of the last recordInput call.
     */
    private long triggerType;
    /**
     * 0 selects the combo path, 1 selects the board only, and any other value makes
     * dispatchTrigger do nothing.
     */
    private int triggerMode;
    /**
     * Kept from the previous record when no editor is attached at recordInput time.
     */
    private int lastFieldId;
    private FunModel.FunType funType = FunModel.FunType.FUN_TYPE_EMOJI;

    private FunTriggerManager() {
    }

    public static synchronized FunTriggerManager getInstance() {
        return INSTANCE;
    }

    // True when input was recorded less than 5 seconds ago in the same editor field.
    private boolean isRecentInput() {
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (editorInfo == null)
            return false;
        // Example: recorded at 10000 ms in field 7, a check at 14999 ms in field 7 is true, while
        // a check at 15000 ms, or in another field, is false.
        return System.currentTimeMillis() - triggerType < 5000 && lastFieldId == editorInfo.fieldId;
    }

    private boolean isEmojiComboEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("emoji_combo", "0"));
    }

    private void sendEmojiCombo() {
        if (!KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI)) {
            // The board is opened before the combo config is read, so mode 0 still shows the board
            // when combos are off.
            KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_EMOJI);
        }
        if (!isEmojiComboEnabled())
            return;
        if (!KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_EMOJI_COMBO)) {
            KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_EMOJI_COMBO);
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the 500 ms delay posts the event after the popup has been asked to show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_SEND_EMOJI_COMBO));
            }
        }, 500);
    }

    private void showEmojiBoard() {
        if (!KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI)) {
            KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_EMOJI);
        }
    }

    public void recordInput(int trigger) {
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        triggerType = System.currentTimeMillis();
        if (editorInfo != null) {
            lastFieldId = editorInfo.fieldId;
        }
        triggerMode = trigger;
    }

    public void setFunType(FunModel.FunType funType) {
        this.funType = funType;
    }

    public void dispatchTrigger() {
        boolean shouldTrigger = isRecentInput() && DeviceUtils.isFunTriggerEnabled();
        if (shouldTrigger) {
            switch (triggerMode) {
                case 0:
                    sendEmojiCombo();
                    break;
                case 1:
                    showEmojiBoard();
                    break;
                default:
                    break;
            }
        }
    }
}

package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;

/**
 * The keyboard's layout and shift state machine. Key presses, releases and input events move it
 * between the alphabet, symbol, emoji and pad layouts, which the presenter shows, and between the
 * shift states of the alphabet: off, shifted by hand (one letter), shifted automatically at the
 * start of a sentence, and locked (a double tap on shift).
 */
public class KeyboardActionHandler {

    /**
     * Shows the layouts the handler switches to.
     */
    public interface PresenterCallback {
        void showMainLayout();

        void showSymbolLayout();

        void showMoreLayout();

        void showEmojiLayout();

        void showSymbolsShiftLayout();

        void onEmojiEntered();

        void showLayout16();

        void showLayout17();

        void showLayout49();
    }

    private static final int SHIFT_OFF = 0;
    private static final int SHIFT_MANUAL = 1;
    private static final int SHIFT_AUTOMATIC = 2;
    private static final int SHIFT_LOCKED = 3;

    private final PresenterCallback callback;
    private int element = KeyboardSwitcher.ELEMENT_ALPHABET;
    private int shiftState = SHIFT_OFF;

    public KeyboardActionHandler(PresenterCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the layout that fits the editor: the number pad for number fields, the phone pad for
     * phone fields, otherwise the alphabet with the automatic shift of the cursor position.
     */
    public void reset() {
        shiftState = SHIFT_OFF;
        showElement(KeyboardSwitcher.ELEMENT_ALPHABET);
        Keyboard keyboard = KeyboardUiUtil.getKeyboard();
        if (keyboard != null && keyboard.id != null) {
            if (keyboard.id.mode == KeyboardSwitcher.MODE_NUMBER) {
                showElement(KeyboardSwitcher.ELEMENT_NUMBER);
                return;
            } else if (keyboard.id.mode == KeyboardSwitcher.MODE_PHONE) {
                showElement(KeyboardSwitcher.ELEMENT_PHONE);
                return;
            }
        }
        updateAutoShift(InputManager.getInstance().getPredictionMode());
    }

    /**
     * Shows the current layout again, e.g. after a board covering the keyboard was closed.
     */
    public void refresh() {
        showElement(element);
    }

    /**
     * A key went down. Only the shift state reacts here: a further letter typed while shifted by
     * hand comes out in lower case again.
     */
    public void handleKeyAction(int code, boolean isSinglePointer, int autoCapsFlags) {
        if (code == Key.CODE_SHIFT && !isSinglePointer && shiftState == SHIFT_OFF) {
            // shift held while another finger types: shifted until release
            setShift(SHIFT_MANUAL);
        }
    }

    /**
     * A key came up. Shift toggles here; a double tap locks it, and any tap on a locked shift
     * unlocks it.
     */
    public void handleKeyRelease(int code, boolean isDoubleClick) {
        if (code != Key.CODE_SHIFT || element != KeyboardSwitcher.ELEMENT_ALPHABET) {
            return;
        }
        if (shiftState == SHIFT_LOCKED) {
            setShift(SHIFT_OFF);
        } else if (isDoubleClick) {
            setShift(SHIFT_LOCKED);
        } else if (shiftState == SHIFT_MANUAL || shiftState == SHIFT_AUTOMATIC) {
            setShift(SHIFT_OFF);
        } else {
            setShift(SHIFT_MANUAL);
        }
    }

    /**
     * Reacts to an input event. Function keys arrive with code -1 and their own code in the
     * event's index; text arrives with its character code.
     *
     * @param key           the key that produced the event, or null
     * @param autoCapsFlags the editor's caps mode at the cursor; non-zero shifts the alphabet
     */
    public void handleInputEvent(InputEvent event, Key key, int autoCapsFlags) {
        if (event == null) {
            return;
        }
        int code = event.code > 0 ? event.code : event.index;
        switch (code) {
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
                if (element == KeyboardSwitcher.ELEMENT_ALPHABET) {
                    showElement(KeyboardSwitcher.ELEMENT_SYMBOLS);
                } else {
                    toAlphabet(autoCapsFlags);
                }
                return;
            case Key.CODE_SYMBOL_SHIFT:
                showElement(element == KeyboardSwitcher.ELEMENT_SYMBOLS
                        ? KeyboardSwitcher.ELEMENT_SYMBOLS_SHIFTED : KeyboardSwitcher.ELEMENT_SYMBOLS);
                return;
            case Key.CODE_EMOJI:
                // the alphabet opens the emoji board; the other layouts switch to the emoji keys
                if (element == KeyboardSwitcher.ELEMENT_ALPHABET) {
                    callback.onEmojiEntered();
                } else {
                    showElement(KeyboardSwitcher.ELEMENT_EMOJI);
                }
                return;
            case Key.CODE_ALPHA_FROM_EMOJI:
                toAlphabet(autoCapsFlags);
                return;
            case Key.CODE_LANGUAGE_SWITCH:
                // the language board takes the keyboard's touches until a row is picked
                KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_LANGUAGE);
                return;
            case KeyboardSwitcher.CODE_NUMPAD:
                showElement(KeyboardSwitcher.ELEMENT_NUMPAD);
                return;
            case KeyboardSwitcher.CODE_PHONE:
                showElement(KeyboardSwitcher.ELEMENT_PHONE);
                return;
            case KeyboardSwitcher.CODE_SYMBOLS_EXTRA:
                showElement(KeyboardSwitcher.ELEMENT_SYMBOLS_EXTRA);
                return;
            case Key.CODE_SHIFT:
                return;
            default:
                break;
        }
        if ((element == KeyboardSwitcher.ELEMENT_SYMBOLS
                || element == KeyboardSwitcher.ELEMENT_SYMBOLS_SHIFTED)
                && (code == Key.CODE_SPACE || code == Key.CODE_ENTER)) {
            toAlphabet(autoCapsFlags);
            return;
        }
        if (element == KeyboardSwitcher.ELEMENT_ALPHABET) {
            if (shiftState == SHIFT_MANUAL && code > 0) {
                setShift(SHIFT_OFF);
            }
            updateAutoShift(autoCapsFlags);
        }
    }

    /**
     * The cursor moved from one position to another; the automatic shift follows the new
     * position.
     */
    public void onPointerEvent(int from, int to) {
        if (from != to || element == KeyboardSwitcher.ELEMENT_ALPHABET) {
            updateAutoShift(InputManager.getInstance().getPredictionMode());
        }
    }

    /**
     * Input ended: a shift made by hand for one letter is dropped; a locked shift stays.
     */
    public void finishInput() {
        if (shiftState == SHIFT_MANUAL) {
            setShift(SHIFT_OFF);
        }
    }

    /**
     * The space bar's language arrows belong to the alphabet layouts only.
     */
    public boolean shouldShowLanguageArrows() {
        return element == KeyboardSwitcher.ELEMENT_ALPHABET;
    }

    private void toAlphabet(int autoCapsFlags) {
        shiftState = SHIFT_OFF;
        showElement(KeyboardSwitcher.ELEMENT_ALPHABET);
        updateAutoShift(autoCapsFlags);
    }

    private void updateAutoShift(int autoCapsFlags) {
        if (element != KeyboardSwitcher.ELEMENT_ALPHABET
                || shiftState == SHIFT_MANUAL || shiftState == SHIFT_LOCKED) {
            return;
        }
        int state = autoCapsFlags != 0 ? SHIFT_AUTOMATIC : SHIFT_OFF;
        if (state != shiftState) {
            setShift(state);
        }
    }

    /**
     * Applies the shift state to the shown alphabet keyboard and shows it again so the labels
     * change.
     */
    private void setShift(int state) {
        shiftState = state;
        Keyboard keyboard = KeyboardUiUtil.getKeyboard();
        if (keyboard != null && keyboard.id != null
                && keyboard.id.elementId == KeyboardSwitcher.ELEMENT_ALPHABET) {
            keyboard.setShiftState(state);
        }
        if (element == KeyboardSwitcher.ELEMENT_ALPHABET) {
            callback.showMainLayout();
        }
    }

    private void showElement(int elementId) {
        element = elementId;
        switch (elementId) {
            case KeyboardSwitcher.ELEMENT_SYMBOLS:
                callback.showSymbolLayout();
                break;
            case KeyboardSwitcher.ELEMENT_SYMBOLS_SHIFTED:
                callback.showSymbolsShiftLayout();
                break;
            case KeyboardSwitcher.ELEMENT_NUMBER:
                callback.showMoreLayout();
                break;
            case KeyboardSwitcher.ELEMENT_EMOJI:
                callback.showEmojiLayout();
                break;
            case KeyboardSwitcher.ELEMENT_NUMPAD:
                callback.showLayout16();
                break;
            case KeyboardSwitcher.ELEMENT_PHONE:
                callback.showLayout17();
                break;
            case KeyboardSwitcher.ELEMENT_SYMBOLS_EXTRA:
                callback.showLayout49();
                break;
            default:
                callback.showMainLayout();
                Keyboard keyboard = KeyboardUiUtil.getKeyboard();
                if (keyboard != null && keyboard.id != null
                        && keyboard.id.elementId == KeyboardSwitcher.ELEMENT_ALPHABET
                        && keyboard.id.shiftState != shiftState) {
                    keyboard.setShiftState(shiftState);
                }
                break;
        }
    }
}

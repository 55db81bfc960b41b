/*
 * Gathers the counts of one input session in a single shared instance and sends them as a
 * keyboard_input trace event when the session ends. setStartTime and countType are called from the
 * input manager's commit paths, and the public counters are fields meant to be incremented from
 * outside. onInputDiscard, or a restart seen by onStartInput, triggers report. report reads the
 * whole editor text through the input manager's connector, sends nothing when that text is empty,
 * and otherwise resets every counter after sending.
 */
package com.bralerix.inputmethod.keyboard.manager.stats;

import android.view.inputmethod.EditorInfo;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * 输入效率tracker
 * 1，一次会话结束时汇报 {@link EfficiencyTracker#onInputDiscard()}/ {@link EfficiencyTracker#onStartInput(EditorInfo, boolean)}
 * 2，一次会话的时间 {@link EfficiencyTracker#setStartTime(long)}， {@link EfficiencyTracker#onStartInput(EditorInfo, boolean)}
 * 3，累计输入字数 {@link EfficiencyTracker#countType()}
 * 4，累计按功能键 {@link EfficiencyTracker#deleteCount} ...
 * 5，累计表情累计语音累计打字次数 {@link EfficiencyTracker#setTypedUsed(boolean)}
 */
public class EfficiencyTracker {

    /**
     * Created eagerly. The constructor's reset leaves every count at zero and textEmpty true.
     */
    private static EfficiencyTracker instance = new EfficiencyTracker();
    private boolean voiceUsed;
    private boolean emojiUsed;
    private boolean typedUsed;
    private long startTime;
    private long endTime;
    private int charCount;
    private int typesCount;
    public int deleteCount;
    public int settingCount;
    public int shiftCount;
    public int actionCount;
    public int languageCount;
    public int enterCount;
    public int emojiCount;
    public int symbolCount;
    public int arrowCount;
    private boolean textEmpty;

    private EfficiencyTracker() {
        reset();
    }

    public static EfficiencyTracker getInstance() {
        return instance;
    }

    private void report(String event) {
        InputConnector ic = InputManager.getInstance().getConnection();
        String byCursor = ic == null ? "" : ic.getAllText();
        // charCount is the length of the editor text at report time, not the number of typed
        // characters. When it is 0, the method returns before reset, so the counts carry over to
        // the next report.
        charCount = byCursor.length();
        if (charCount == 0) {
            return;
        }
        endTime = System.currentTimeMillis();
        EventTracker.EventExtras builder = EventTracker.newExtra();
        builder.put("efficient_start", String.valueOf(startTime));
        builder.put("efficient_end", String.valueOf(endTime));
        builder.put("efficient_char_count", String.valueOf(charCount));
        builder.put("efficient_types_count", String.valueOf(typesCount));
        builder.put("efficient_delete_count", String.valueOf(deleteCount));
        builder.put("efficient_setting_count", String.valueOf(settingCount));
        builder.put("efficient_shift_count", String.valueOf(shiftCount));
        builder.put("efficient_action_count", String.valueOf(actionCount));
        builder.put("efficient_language_count", String.valueOf(languageCount));
        builder.put("efficient_emoji_count", String.valueOf(emojiCount));
        builder.put("efficient_enter_count", String.valueOf(enterCount));

        builder.put("efficient_symbol_count", String.valueOf(symbolCount));
        builder.put("efficient_arrow_count", String.valueOf(arrowCount));

        builder.put("efficient_package_name", EventTracker.productId);
        // Sent as 1 when at least two of emoji, typed and voice input were used.
        builder.put("efficient_is_mixture", String.valueOf(isMixed() ? 1 : 0));
        builder.put("efficient_type", getInputType());
        TraceLogger.trackEvent(AppContext.getContext(), "keyboard_input", event, "item", builder);
        reset();
    }

    public void setStartTime(long time) {
        // Example: setStartTime(1000) followed by setStartTime(2000) keeps 1000 until reset sets
        // the field back to 0.
        if (startTime == 0) {
            startTime = time;
        }
    }

    /**
     * Reports only on a restart while textEmpty holds. Every path ends in reset, keeping textEmpty.
     */
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        // A fresh start records whether the editor is empty. A restart reports only if the editor
        // was empty at the last fresh start.
        if (!restarting) {
            InputConnector ic = InputManager.getInstance().getConnection();
            String byCursor = ic == null ? "" : ic.getAllText();
            textEmpty = byCursor.isEmpty();
        } else if (textEmpty) {
            report("keyboard_input_efficient");
        }
        // reset sets textEmpty to true, so the value is saved before reset and restored after it.
        boolean empty = textEmpty;
        reset();
        textEmpty = empty;
    }

    public void setTypedUsed(boolean typedUsed) {
        this.typedUsed = typedUsed;
    }

    public void countType() {
        typesCount++;
    }

    public void onInputDiscard() {
        report("keyboard_input_discard");
    }

    private void reset() {
        startTime = 0;
        endTime = 0;
        voiceUsed = false;
        typedUsed = false;
        emojiUsed = false;
        textEmpty = true;
        typesCount = 0;
        charCount = 0;
        deleteCount = 0;
        settingCount = 0;
        shiftCount = 0;
        actionCount = 0;
        languageCount = 0;
        enterCount = 0;
        emojiCount = 0;

        symbolCount = 0;
        arrowCount = 0;
    }

    private boolean isMixed() {
        return (emojiUsed && typedUsed) || (emojiUsed && voiceUsed)
                || (typedUsed && voiceUsed);
    }

    private String getInputType() {
        // Example: emoji alone gives "emoji" and voice alone gives "voice". Every other
        // combination, including none, gives "typed".
        if (emojiUsed && !typedUsed && !voiceUsed) {
            return "emoji";
        }
        if (!emojiUsed && !typedUsed && voiceUsed) {
            return "voice";
        }
        return "typed";
    }
}

/*
 * Measures a typing session in the current field and reports it as one kb_input event. A session
 * starts when text input arrives while the field is empty, counts deletes while active, and is
 * reported only when the input view restarts during an active session; finishing input ends it
 * silently. The report carries the visible character count, delete count, duration, locale details
 * and dictionary versions.
 */
package com.bralerix.inputmethod.keyboard.stats;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.analytics.EventTracker;
import com.bralerix.analytics.EventTracker.EventExtras;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SessionTracker extends EventReporter {
    private static final String TAG = "d";

    private boolean sessionActive;
    private int inputCount;
    private int deleteCount;
    /**
     * Wall-clock start of the active session in milliseconds, or -1 after endSession.
     */
    private long sessionStartTime;

    // Counts each emoji as one character and ignores format characters.
    private int countCharacters(String text) {
        // Fallback result is the raw UTF-16 length, returned if the UTF-8 step throws.
        int textLength = text.length();
        try {
            byte[] utfBytes = text.getBytes("UTF-8");
            Pattern emojiPattern = Pattern.compile("(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)");
            // The matcher scans its own copy, so removing matches from text below does not disturb
            // the scan; each match is counted even when an earlier replace already removed every
            // copy of that emoji.
            Matcher emojiMatcher = emojiPattern.matcher(new String(utfBytes, "UTF-8"));
            int emojiCount = 0;
            while (emojiMatcher.find()) {
                emojiCount++;
                String emoji = emojiMatcher.group();
                text = text.replace(emoji, "");
            }
            // Strips format characters; for example "hi" followed by a zero-width space counts as
            // 2.
            String cleaned = text.replaceAll("[\\p{Cf}]", "");
            textLength = emojiCount + cleaned.length();
        } catch (UnsupportedEncodingException ignored) {
        }
        return textLength;
    }

    private void startSession() {
        sessionStartTime = System.currentTimeMillis();
        sessionActive = true;
        inputCount = 1;
        deleteCount = 0;
    }

    private void endSession() {
        sessionStartTime = -1;
        sessionActive = false;
        inputCount = 0;
        deleteCount = 0;
    }

    /**
     * Skips the report when there is no connector or the field is empty; the caller still ends the
     * session.
     */
    private void reportSession() {
        InputConnector connector = InputManager.getInstance().getConnection();
        String allText = connector == null ? "" : connector.getAllText();
        if (TextUtils.isEmpty(allText)) {
            return;
        }

        // For a session started at 1000 ms and reported at 6000 ms, duration is 5000.
        long duration = System.currentTimeMillis() - sessionStartTime;
        int wordLength = countCharacters(allText);

        Locale systemLocale = Locale.getDefault();
        String systemLanguage = systemLocale.getLanguage();
        String systemArea = systemLocale.getCountry();

        // Both dictionary versions are looked up for the current keyboard locale, the first for
        // that locale's default engine type.
        Locale kbLocale = com.android.inputmethod.latin.KeyboardSession.getInstance().getCurrentLocale();
        Context appContext = AppContext.getContext();
        int latinDictVersion = com.android.inputmethod.core.dictionary.LocalDictInfoResolver.getLocalDictVersion(appContext,
                com.android.inputmethod.core.engine.EngineManager.getDefaultEngineType(kbLocale), 0, kbLocale);
        int rnnModelVersion = com.android.inputmethod.core.dictionary.LocalDictInfoResolver.getLocalDictVersion(appContext, 9, 0, kbLocale);

        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("word_length", String.valueOf(wordLength));
        eventExtras.put("delete_click_count", String.valueOf(deleteCount));
        eventExtras.put("duration", String.valueOf(duration));
        eventExtras.put("app_package", EventTracker.productId);
        eventExtras.put("system_language", systemLanguage);
        eventExtras.put("system_area", systemArea);
        eventExtras.put("kb_language", EventTracker.language);
        eventExtras.put("latin_dict_version", String.valueOf(latinDictVersion));
        eventExtras.put("rnn_model_version", String.valueOf(rnnModelVersion));
        logEvent("kb_input", eventExtras);
    }

    public void onStartInput() {
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        // A restart of the view during an active session closes it out, so the next text input in
        // an empty field starts a fresh one.
        if (restarting && sessionActive) {
            reportSession();
            endSession();
        }
    }

    public void onFinishInput() {
        endSession();
    }

    /**
     * Reads the whole field text: empty text or no connector starts or restarts a session with
     * counters reset, otherwise an active session's input count grows.
     */
    public void onTextInput() {
        InputConnector connector = InputManager.getInstance().getConnection();
        String allText = connector == null ? "" : connector.getAllText();
        if (TextUtils.isEmpty(allText)) {
            startSession();
        } else if (sessionActive) {
            inputCount++;
        }
    }

    /**
     * Deletes before a session starts are not counted.
     */
    public void onDelete() {
        if (!sessionActive) {
            return;
        }
        deleteCount++;
    }
}

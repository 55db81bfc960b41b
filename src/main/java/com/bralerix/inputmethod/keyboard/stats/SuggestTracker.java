/*
 * Builds suggestion-bar word lists and logs suggestion and emoji events. Words for a key come from
 * a remote-config JSON object, falling back to its "default" array. Loading that object also
 * records whether its type is "text", which later default-suggest events report. Default
 * suggestions are instead three random common words for the keyboard language. The default-suggest
 * appearance is logged at most once until reset, and emoji appearances are throttled.
 */
package com.bralerix.inputmethod.keyboard.stats;

import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.kikatech.config.RemoteConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.analytics.EventTracker.EventExtras;
import com.bralerix.inputmethod.keyboard.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class SuggestTracker extends EventReporter {
    private static final String TAG = "c";

    /**
     * Set after the first default-suggest appearance report; cleared by reset, which KeyboardStats
     * calls on keyboard hide.
     */
    private boolean defaultLogged;
    private long lastEmojiLogTime = 0;
    /**
     * Holds 2 after loadWordList sees type "text", 1 after any other load, and 0 before any load.
     */
    private int suggestType;

    private void reportSuggestItemClick(int suggestWordItem, int sameWithUserInput) {
        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("suggest_word_item", String.valueOf(suggestWordItem));
        eventExtras.put("same_with_user_input", String.valueOf(sameWithUserInput));
        logEvent("suggest_word_item_click", eventExtras);
    }

    /**
     * Synchronized so concurrent callers check and set defaultLogged as one step and only one
     * event is sent.
     */
    private synchronized void reportDefaultSuggestAppear() {
        if (defaultLogged) {
            return;
        }
        defaultLogged = true;

        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("kb_language", EventTracker.language);
        eventExtras.put("default_suggest_type", String.valueOf(getSuggestType()));
        logEvent("default_suggest_word_appear", eventExtras);
    }

    private void reportEmojiAppear(int timing) {
        long now = System.currentTimeMillis();
        // Drops repeated reports within 100 ms.
        if (now - lastEmojiLogTime < 100) {
            return;
        }
        // Only reports that pass update the timestamp, so calls arriving steadily 60 ms apart log
        // every other one.
        lastEmojiLogTime = now;

        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("timing", String.valueOf(timing));
        logEvent("suggest_emoji_appear", eventExtras);
    }

    private void reportEmojiItemClick(int timing) {
        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("timing", String.valueOf(timing));
        logEvent("suggest_emoji_item_click", eventExtras);
    }

    private void reportDefaultSuggestItemClick(int suggestWordItem) {
        EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("kb_language", EventTracker.language);
        eventExtras.put("default_suggest_word_item", String.valueOf(suggestWordItem));
        eventExtras.put("default_suggest_type", String.valueOf(getSuggestType()));
        logEvent("default_suggest_word_item_click", eventExtras);
    }

    /**
     * Maps the stored type to the reported value: 2 stays 2, anything else, including the unloaded
     * 0, reports as 1.
     */
    private int getSuggestType() {
        int type = 2;
        if (suggestType != 2) {
            type = 1;
        }
        return type;
    }

    SuggestionInfo buildDefaultSuggestions() {
        // With no current locale an empty language code is requested.
        Locale locale = com.android.inputmethod.latin.KeyboardSession.getInstance().getCurrentLocale();
        String language = "";
        if (locale != null) {
            language = locale.getLanguage();
        }
        List<String> commonWords = com.android.inputmethod.core.prediction.CommonWordSuggestionProvider.getCommonWordsForLanguage(language);
        // One random word from each of the index ranges 0-2, 3-6 and 7-9.
        List<String> defaultSuggestions = new ArrayList<>();
        // The list must hold at least ten words, since the last pick can reach index 9 and get
        // would throw otherwise.
        defaultSuggestions.add(commonWords.get(new Random().nextInt(3)));
        defaultSuggestions.add(commonWords.get(new Random().nextInt(4) + 3));
        defaultSuggestions.add(commonWords.get(new Random().nextInt(3) + 7));

        ArrayList<SuggestionInfo.SuggestedWord> suggestedWords = new ArrayList<>();
        for (String word : defaultSuggestions) {
            // Every default word is wrapped with the same fixed SuggestedWord arguments as in
            // buildSuggestions.
            suggestedWords.add(new SuggestionInfo.SuggestedWord(word, null, Integer.MAX_VALUE, 6,
                    com.android.inputmethod.core.dictionary.internal.DictionaryBase.DICTIONARY_APPLICATION_DEFINED, -1, -1));
        }
        return new SuggestionInfo(suggestedWords, false, false, false, false, false);
    }

    SuggestionInfo buildSuggestions(String key) {
        // Word order follows the config array, with empty entries already dropped.
        List<String> suggestions = loadWordList(key);
        ArrayList<SuggestionInfo.SuggestedWord> mutableSuggestions = new ArrayList<>();
        for (String word : suggestions) {
            mutableSuggestions.add(new SuggestionInfo.SuggestedWord(word, null, Integer.MAX_VALUE, 6,
                    com.android.inputmethod.core.dictionary.internal.DictionaryBase.DICTIONARY_APPLICATION_DEFINED, -1, -1));
        }
        return new SuggestionInfo(mutableSuggestions, false, false, false, false, false);
    }

    /**
     * Only values 1 and 2 are reported, passed through unchanged as the timing; any other value is
     * ignored.
     */
    void onEmojiShown(int userDel) {
        int timing;
        switch (userDel) {
            case 1:
                timing = 1;
                break;
            case 2:
                timing = 2;
                break;
            default:
                return;
        }
        reportEmojiAppear(timing);
    }

    void onSuggestItemClick(int suggestWordIndex, boolean sameInsert) {
        int suggestWordItem;
        // Maps the zero-based slot to the reported item: index 0 becomes 2, 1 becomes 1, and 2
        // becomes 3; other indices log nothing. For example, a tap on slot 2 reports item 3.
        switch (suggestWordIndex) {
            case 0:
                suggestWordItem = 2;
                break;
            case 1:
                suggestWordItem = 1;
                break;
            case 2:
                suggestWordItem = 3;
                break;
            default:
                return;
        }
        reportSuggestItemClick(suggestWordItem, sameInsert ? 1 : 0);
    }

    /**
     * Reads the JSON on each call and updates suggestType as a side effect. For config
     * {"type":"text","hi":["a",""]}, key "hi" gives ["a"] and sets suggestType to 2. A missing
     * key, or one holding only empty strings, uses the "default" array, and with neither the
     * result is empty.
     */
    List<String> loadWordList(String wrongWord) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        JSONObject configJson = JsonUtils.parseJsonOrEmpty(remoteConfig.getString("suggest_bar_default_wordlist", null));
        String type = JsonUtils.optString(configJson, "type");
        List<String> wordlist = new ArrayList<>();
        suggestType = (!TextUtils.isEmpty(type) && type.equals("text")) ? 2 : 1;

        JSONArray wordArray = JsonUtils.optJsonArray(configJson, wrongWord);
        if (wordArray != null) {
            for (int i = 0; i < wordArray.length(); i++) {
                String word = JsonUtils.optStringAt(wordArray, i);
                if (!TextUtils.isEmpty(word)) {
                    wordlist.add(word);
                }
            }
        }

        // Falls back to the "default" list when the key has no words.
        if (wordlist.isEmpty()) {
            JSONArray defaultArray = JsonUtils.optJsonArray(configJson, "default");
            if (defaultArray != null) {
                for (int i = 0; i < defaultArray.length(); i++) {
                    String word = JsonUtils.optStringAt(defaultArray, i);
                    if (!TextUtils.isEmpty(word)) {
                        wordlist.add(word);
                    }
                }
            }
        }

        return wordlist;
    }

    void onDefaultSuggestShown() {
        reportDefaultSuggestAppear();
    }

    /**
     * Same filter as onEmojiShown: 1 and 2 pass through as the logged timing, and other values are
     * dropped.
     */
    void onEmojiItemClick(int userDel) {
        int mode;
        switch (userDel) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            default:
                return;
        }
        reportEmojiItemClick(mode);
    }

    /**
     * Only rearms the once-only default-suggest report; the emoji throttle and suggestType are
     * kept.
     */
    synchronized void reset() {
        defaultLogged = false;
    }

    /**
     * Uses the same slot mapping as onSuggestItemClick: index 0 to 2, 1 to 1, and 2 to 3.
     */
    void onDefaultSuggestItemClick(int suggestWordIndex) {
        int index;
        switch (suggestWordIndex) {
            case 0:
                index = 2;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 3;
                break;
            default:
                return;
        }
        reportDefaultSuggestItemClick(index);
    }
}

package com.bralerix.inputmethod.keyboard.ui.view.function.model;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.search.SearchWord;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The search bar's history and reports. The history is the user's own searches, newest first,
 * kept in KeyboardSettings as one string with a word per line, at most MAX_HISTORY words.
 */
public class FunctionSearchModel {
    private static final int MAX_HISTORY = 10;
    private static final String SEPARATOR = "\n";
    private static final String LAYOUT = "keyboard_search";

    /**
     * The stored history, newest first; empty when nothing was searched yet.
     */
    public SearchWord[] initDefaultHistory() {
        List<String> words = readWords();
        SearchWord[] history = new SearchWord[words.size()];
        for (int i = 0; i < words.size(); i++) {
            history[i] = new SearchWord(words.get(i));
        }
        return history;
    }

    /**
     * The words of history to show: the non-empty ones, at most MAX_HISTORY of them.
     */
    public List<SearchWord> getDisplayHistory(SearchWord[] history) {
        List<SearchWord> display = new ArrayList<>();
        if (history == null) {
            return display;
        }
        for (SearchWord word : history) {
            if (display.size() >= MAX_HISTORY) {
                break;
            }
            if (word != null && !TextUtils.isEmpty(word.getWord())) {
                display.add(word);
            }
        }
        return display;
    }

    /**
     * Puts content first in the history; an earlier entry of the same word is dropped.
     */
    public void saveUserHistory(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String word = content.replace(SEPARATOR, " ").trim();
        if (word.isEmpty()) {
            return;
        }
        List<String> words = readWords();
        words.remove(word);
        words.add(0, word);
        while (words.size() > MAX_HISTORY) {
            words.remove(words.size() - 1);
        }
        writeWords(words);
    }

    public void deleteHistory(SearchWord item) {
        if (item == null) {
            return;
        }
        List<String> words = readWords();
        if (words.remove(item.getWord())) {
            writeWords(words);
        }
    }

    public void reportHistoryItemClick(SearchWord item, Context context) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("input", item != null ? item.getWord() : "");
        TraceLogger.logEvent(context, LAYOUT, "history_item", "click", extras);
    }

    public void reportHistoryItemRemove(Context context) {
        TraceLogger.logEvent(context, LAYOUT, "history_remove", "click");
    }

    public void reportClickSearch(Context context) {
        TraceLogger.logEvent(context, LAYOUT, "search", "click");
    }

    public void reportClickBack(Context context) {
        TraceLogger.logEvent(context, LAYOUT, "back", "click");
    }

    /**
     * Reports the text a search was made with; submitted tells a submitted search from a typed
     * one.
     */
    public void reportSearchContent(boolean submitted, String content, Context context) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("input", content != null ? content : "");
        extras.put("submit", String.valueOf(submitted));
        TraceLogger.logEvent(context, LAYOUT, "search_content", "item", extras);
    }

    private List<String> readWords() {
        List<String> words = new ArrayList<>();
        String stored = KeyboardSettings.getSearchWordUser();
        if (TextUtils.isEmpty(stored)) {
            return words;
        }
        for (String word : stored.split(SEPARATOR)) {
            if (!word.isEmpty() && !words.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    private void writeWords(List<String> words) {
        KeyboardSettings.saveSearchWordUser(TextUtils.join(SEPARATOR, words));
    }
}

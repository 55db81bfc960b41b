package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.UserDictionary;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * The words of the system's personal dictionary (UserDictionary) for a locale, including the
 * words saved for all locales. A shortcut typed offers its word. Reloaded when the personal
 * dictionary changes.
 */
public class DictionaryStorage extends EditableDictionary {
    private static final String TAG = "DictionaryStorage";
    /** Frequency of a word the user adds from the keyboard. */
    private static final int ADDED_WORD_FREQUENCY = 250;
    private static final String[] PROJECTION = {
            UserDictionary.Words.WORD,
            UserDictionary.Words.SHORTCUT,
            UserDictionary.Words.FREQUENCY
    };

    private final String localeName;
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            contentChanged = true;
        }
    };
    private volatile boolean contentChanged;
    private boolean enabled;

    /**
     * @param locale a locale string such as "en_US"; empty for the words of all locales only
     */
    public DictionaryStorage(Context context, String locale) {
        super(context, null, "user", false);
        this.localeName = locale == null ? "" : locale;
        context.getContentResolver().registerContentObserver(UserDictionary.Words.CONTENT_URI,
                true, observer);
    }

    public DictionaryStorage(Context context, Locale locale) {
        this(context, locale.toString());
    }

    @Override
    protected void loadDictionary() {
        contentChanged = false;
        // Words for all locales, for the locale's language and for the locale itself.
        final StringBuilder selection = new StringBuilder(UserDictionary.Words.LOCALE + " IS NULL");
        final String[] args;
        if (localeName.isEmpty()) {
            args = null;
        } else {
            final String language = localeName.split("_")[0];
            selection.append(" OR ").append(UserDictionary.Words.LOCALE).append("=?");
            if (language.equals(localeName)) {
                args = new String[]{localeName};
            } else {
                selection.append(" OR ").append(UserDictionary.Words.LOCALE).append("=?");
                args = new String[]{language, localeName};
            }
        }
        final Cursor cursor;
        try {
            cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                    PROJECTION, selection.toString(), args, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot query the personal dictionary", e);
            enabled = false;
            return;
        }
        enabled = cursor != null;
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final String word = cursor.getString(0);
                final String shortcut = cursor.getString(1);
                final int frequency = cursor.getInt(2);
                if (TextUtils.isEmpty(word)) {
                    continue;
                }
                addWord(word, null, frequency, 0, false);
                if (!TextUtils.isEmpty(shortcut)) {
                    addWord(shortcut, word, frequency, frequency, true);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected boolean isDynamic() {
        return true;
    }

    @Override
    protected boolean hasContentChanged() {
        return contentChanged;
    }

    /**
     * Adds word to the personal dictionary for this locale, as the user asked from the
     * keyboard.
     */
    public void load(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ensureLoaded();
        UserDictionary.Words.addWord(context, word, ADDED_WORD_FREQUENCY, null, toLocale());
        addWord(word, null, ADDED_WORD_FREQUENCY, 0, false);
    }

    /**
     * Whether the personal dictionary could be read, so words can be added to it.
     */
    public boolean isLoaded() {
        ensureLoaded();
        return enabled;
    }

    @Override
    public void close() {
        super.close();
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private Locale toLocale() {
        if (localeName.isEmpty()) {
            return null;
        }
        final String[] parts = localeName.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}

package com.android.inputmethod.core.dictionary.internal.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Process;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.inputmethod.core.dictionary.internal.EditableDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The words of the contacts' names, when the app may read contacts. Each part of a name is a
 * word, and each part predicts the one after it. Reloaded when the contacts change.
 */
public class ContactsDictionary extends EditableDictionary {
    private static final String TAG = "ContactsDictionary";
    private static final int NAME_FREQUENCY = 40;
    private static final int NEXT_NAME_FREQUENCY = 90;
    private static final int MAX_WORD_LENGTH = 48;

    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            contentChanged = true;
        }
    };
    private volatile boolean contentChanged;

    public ContactsDictionary(Context context, Locale locale) {
        this(context, locale, "contacts");
    }

    /**
     * @param locale the keyboard's locale; names of every language are used
     * @param name the dictionary type the suggestions report
     */
    public ContactsDictionary(Context context, Locale locale, String name) {
        super(context, null, name, false);
        context.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    @Override
    protected void loadDictionary() {
        contentChanged = false;
        if (context.checkPermission(Manifest.permission.READ_CONTACTS, Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read contacts", e);
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                addName(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private void addName(String name) {
        if (name == null) {
            return;
        }
        final List<String> words = splitName(name);
        String previous = null;
        for (String word : words) {
            addWord(word, null, NAME_FREQUENCY, 0, false);
            if (previous != null) {
                entries.addBigram(previous, word, NEXT_NAME_FREQUENCY);
            }
            previous = word;
        }
    }

    /**
     * The runs of letters, apostrophes and hyphens of a name that start with a letter, such as
     * "Mary", "O'Neil" and "Jean-Luc".
     */
    private static List<String> splitName(String name) {
        final List<String> words = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= name.length(); ) {
            final int codePoint = i < name.length() ? name.codePointAt(i) : ' ';
            final boolean inWord = Character.isLetter(codePoint)
                    || (start >= 0 && (codePoint == '\'' || codePoint == '-'));
            if (inWord && start < 0) {
                start = i;
            } else if (!inWord && start >= 0) {
                final String word = name.substring(start, i);
                if (word.length() > 1 && word.length() < MAX_WORD_LENGTH) {
                    words.add(word);
                }
                start = -1;
            }
            i += Character.charCount(codePoint);
        }
        return words;
    }

    @Override
    protected boolean isDynamic() {
        return true;
    }

    @Override
    protected boolean hasContentChanged() {
        return contentChanged;
    }

    @Override
    public void close() {
        super.close();
        context.getContentResolver().unregisterContentObserver(observer);
    }
}

package com.bralerix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.model.TTFEmoji;
import com.bralerix.util2.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded font emoji (TTFEmoji) and the one applied to the keyboard. The list is kept in
 * preferences as a JSON array; the applied one is kept by name.
 */
public class FontManager {

    private static final String PREF_TTF_EMOJI_LIST = "pref_ttf_emoji_list";
    private static final String PREF_TTF_EMOJI_APPLIED = "pref_ttf_emoji_applied";

    private static FontManager instance;

    private final List<TTFEmoji> emojis = new ArrayList<>();
    private boolean available;
    private Typeface typeface;
    private String typefaceName;

    private FontManager() {
        load();
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * True when the saved list was read without error.
     */
    public synchronized boolean isAvailable() {
        return available;
    }

    /**
     * Reads the saved list again, then tells the callback, if any.
     */
    public void reload(FontCallbacks.Callback callback) {
        boolean result;
        synchronized (this) {
            load();
            result = available;
        }
        if (callback != null) {
            callback.onReloaded(result);
        }
    }

    private void load() {
        emojis.clear();
        String json = PrefUtils.getNullableString(AppContext.getContext(), PREF_TTF_EMOJI_LIST);
        if (TextUtils.isEmpty(json)) {
            available = true;
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                TTFEmoji emoji = object == null ? null : TTFEmoji.fromJSON(object);
                if (emoji != null && !TextUtils.isEmpty(emoji.name)) {
                    emojis.add(emoji);
                }
            }
            available = true;
        } catch (JSONException e) {
            available = false;
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (TTFEmoji emoji : emojis) {
            JSONObject object = emoji.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        PrefUtils.putString(AppContext.getContext(), PREF_TTF_EMOJI_LIST, array.toString());
    }

    /**
     * Adds the font emoji, replacing one of the same name, and saves the list. Null when the name
     * is empty.
     */
    public synchronized TTFEmoji addTtfEmoji(String name, String ttfPath, String previewPath) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        TTFEmoji emoji = new TTFEmoji();
        emoji.name = name;
        emoji.ttfPath = ttfPath;
        emoji.preview = previewPath;
        int index = emojis.indexOf(emoji);
        if (index >= 0) {
            emojis.set(index, emoji);
        } else {
            emojis.add(emoji);
        }
        save();
        if (TextUtils.equals(name, typefaceName)) {
            typeface = null;
        }
        return emoji;
    }

    public synchronized TTFEmoji findEmoji(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (TTFEmoji emoji : emojis) {
            if (name.equals(emoji.name)) {
                return emoji;
            }
        }
        return null;
    }

    public boolean isDownloaded(String name) {
        return findEmoji(name) != null;
    }

    /**
     * True when the font emoji is in the list and its font and preview files are present.
     */
    public boolean isFontAvailable(String name) {
        TTFEmoji emoji = findEmoji(name);
        return emoji != null && emoji.isValid();
    }

    public boolean isApplied(String name) {
        return !TextUtils.isEmpty(name)
                && name.equals(PrefUtils.getNullableString(AppContext.getContext(), PREF_TTF_EMOJI_APPLIED));
    }

    /**
     * Makes the font emoji the applied one.
     */
    public synchronized void apply(Context context, TTFEmoji emoji) {
        PrefUtils.putString(context, PREF_TTF_EMOJI_APPLIED, emoji.name);
        typeface = null;
        typefaceName = null;
    }

    /**
     * Typeface of the applied font emoji; null when none is applied or its file cannot be read.
     */
    public synchronized Typeface getTypeface() {
        String name = PrefUtils.getNullableString(AppContext.getContext(), PREF_TTF_EMOJI_APPLIED);
        if (typeface != null && TextUtils.equals(name, typefaceName)) {
            return typeface;
        }
        TTFEmoji emoji = findEmoji(name);
        if (emoji == null || !emoji.isValid()) {
            return null;
        }
        try {
            typeface = Typeface.createFromFile(emoji.ttfPath);
            typefaceName = name;
        } catch (RuntimeException e) {
            typeface = null;
        }
        return typeface;
    }
}

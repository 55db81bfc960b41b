package com.bralerix.dictdownload;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.KeyboardSession;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The keyboard's languages. The available subtypes are those the input method declares (its
 * res/xml method file); the user's enabled locales, the selected one and the locales of
 * dictionaries the user added ("custom" locales) are kept in preferences as comma-separated
 * locale strings. With nothing enabled yet, the subtype of the system language, else the first
 * one, counts as enabled.
 */
public class KeyboardLanguageManager {

    private static final String PREF_ENABLED = "pref_enabled_languages";
    private static final String PREF_SELECTED = "pref_selected_language";
    private static final String PREF_CUSTOM = "pref_custom_languages";

    /** A language: the locale shared by one or more subtypes. */
    public static class Language {
        private final String locale;

        Language(String locale) {
            this.locale = locale;
        }

        public String getLocale() {
            return locale;
        }
    }

    private static KeyboardLanguageManager instance;

    private List<KeyboardSubtype> subtypes;

    public static synchronized KeyboardLanguageManager getInstance() {
        if (instance == null) {
            instance = new KeyboardLanguageManager();
        }
        return instance;
    }

    /** True when the user has chosen the keyboard's languages (saved by setEnabledSubtypes). */
    public static boolean hasCustomLanguages() {
        return !readList(PREF_ENABLED).isEmpty();
    }

    /** Every subtype the input method declares. */
    public synchronized List<KeyboardSubtype> getSubtypes() {
        if (subtypes == null) {
            subtypes = loadSubtypes(AppContext.getContext());
        }
        return subtypes;
    }

    private static List<KeyboardSubtype> loadSubtypes(Context context) {
        List<KeyboardSubtype> result = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return result;
        }
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (!context.getPackageName().equals(info.getPackageName())) {
                continue;
            }
            for (int i = 0; i < info.getSubtypeCount(); i++) {
                InputMethodSubtype subtype = info.getSubtypeAt(i);
                result.add(new KeyboardSubtype(subtype.getLocale(), null, subtype.isAuxiliary(),
                        subtype.getNameResId(), subtype.getExtraValue()));
            }
        }
        return result;
    }

    /** The enabled subtypes, in the order they were enabled. */
    public List<KeyboardSubtype> getEnabledSubtypes() {
        List<KeyboardSubtype> enabled = new ArrayList<>();
        for (String locale : readList(PREF_ENABLED)) {
            KeyboardSubtype subtype = findByLocale(locale);
            if (subtype != null) {
                enabled.add(subtype);
            }
        }
        if (enabled.isEmpty()) {
            KeyboardSubtype fallback = findByLocale(Locale.getDefault().toString());
            if (fallback == null) {
                fallback = findByLocale(Locale.getDefault().getLanguage());
            }
            if (fallback == null && !getSubtypes().isEmpty()) {
                fallback = getSubtypes().get(0);
            }
            if (fallback != null) {
                enabled.add(fallback);
            }
        }
        return enabled;
    }

    /** Saves which subtypes are enabled. */
    public void setEnabledSubtypes(List<KeyboardSubtype> enabled) {
        StringBuilder value = new StringBuilder();
        for (KeyboardSubtype subtype : enabled) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(subtype.getLocaleString());
        }
        PrefUtils.putString(AppContext.getContext(), PREF_ENABLED, value.toString());
    }

    /** The distinct locales of the enabled subtypes. */
    public List<Language> getEnabledLanguages() {
        Set<String> locales = new LinkedHashSet<>();
        for (KeyboardSubtype subtype : getEnabledSubtypes()) {
            locales.add(subtype.getLocaleString());
        }
        List<Language> languages = new ArrayList<>();
        for (String locale : locales) {
            languages.add(new Language(locale));
        }
        return languages;
    }

    /** The language of the keyboard's current subtype, null when there is none. */
    public Language getCurrentLanguage() {
        KeyboardSubtype current = KeyboardSession.getInstance().getCurrentSubtype();
        if (current == null) {
            return null;
        }
        return new Language(current.getLocaleString());
    }

    /** The subtype the user last selected, null when none was selected or it is gone. */
    public KeyboardSubtype getSelectedSubtype() {
        String locale = PrefUtils.getString(AppContext.getContext(), PREF_SELECTED, "");
        return TextUtils.isEmpty(locale) ? null : findByLocale(locale);
    }

    /** The selected subtype when it is enabled, else the first enabled one. */
    public KeyboardSubtype getDefaultSubtype() {
        List<KeyboardSubtype> enabled = getEnabledSubtypes();
        KeyboardSubtype selected = getSelectedSubtype();
        if (selected != null && enabled.contains(selected)) {
            return selected;
        }
        return enabled.isEmpty() ? null : enabled.get(0);
    }

    /** The subtype whose name or locale string is text, null when none. */
    public KeyboardSubtype findSubtype(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (KeyboardSubtype subtype : getSubtypes()) {
            if (text.equals(subtype.getLocaleString()) || text.equals(subtype.getName())) {
                return subtype;
            }
        }
        return null;
    }

    /** The declared subtype of the same locale and layout, or subtype itself when none is declared. */
    public KeyboardSubtype resolveSubtype(KeyboardSubtype subtype) {
        for (KeyboardSubtype declared : getSubtypes()) {
            if (declared.equals(subtype)) {
                return declared;
            }
        }
        return subtype;
    }

    /** The locales of the languages the user added. */
    public Set<String> getCustomLocales() {
        return readList(PREF_CUSTOM);
    }

    private KeyboardSubtype findByLocale(String locale) {
        for (KeyboardSubtype subtype : getSubtypes()) {
            if (TextUtils.equals(locale, subtype.getLocaleString())) {
                return subtype;
            }
        }
        return null;
    }

    private static Set<String> readList(String key) {
        String value = PrefUtils.getString(AppContext.getContext(), key, "");
        if (TextUtils.isEmpty(value)) {
            return Collections.emptySet();
        }
        Set<String> result = new LinkedHashSet<>();
        for (String item : value.split(",")) {
            if (!TextUtils.isEmpty(item)) {
                result.add(item.trim());
            }
        }
        return result;
    }
}

package com.android.inputmethod.latin;

import com.bralerix.dictdownload.KeyboardLanguageManager;

import java.util.Locale;

/**
 * Language facts for the space bar and the stats, under the short name its callers use. The
 * current locale comes from {@link KeyboardSession}.
 */
public final class n {

    private static final n INSTANCE = new n();

    private n() {
    }

    public static n a() {
        return INSTANCE;
    }

    /**
     * The current keyboard locale.
     */
    public Locale g() {
        return KeyboardSession.getInstance().getCurrentLocale();
    }

    /**
     * The number of enabled keyboard languages.
     */
    public int e() {
        return KeyboardLanguageManager.getInstance().getEnabledLanguages().size();
    }

    /**
     * Whether the space bar of a keyboard in {@code keyboardLocale} shows its language: always for
     * the no-language keyboard ("zz"), otherwise only for the current language, and then only when
     * several languages are enabled or it differs from the system language.
     */
    public boolean a(Locale keyboardLocale) {
        if (keyboardLocale == null) {
            return false;
        }
        if ("zz".equalsIgnoreCase(keyboardLocale.getLanguage())) {
            return true;
        }
        if (!keyboardLocale.equals(g())) {
            return false;
        }
        return e() > 1 || !keyboardLocale.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}

package com.bralerix.coolfont;

import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

/**
 * The saved cool font style.
 */
public class CoolFontManager {

    private static final String PREF_COOL_FONT_STYLE = "pref_cool_font_style";

    private static final CoolFontManager INSTANCE = new CoolFontManager();

    private CoolFontManager() {
    }

    public static CoolFontManager getInstance() {
        return INSTANCE;
    }

    public boolean hasCoolFont() {
        return !TextUtils.isEmpty(PrefUtils.getNullableString(AppContext.getContext(), PREF_COOL_FONT_STYLE));
    }

    public void clearCoolFont() {
        PrefUtils.remove(AppContext.getContext(), PREF_COOL_FONT_STYLE);
    }
}

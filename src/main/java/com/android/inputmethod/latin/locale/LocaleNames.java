/*
 * Turns a locale id into its display name in the device's current locale, or a fixed all-languages
 * string when the id is null or empty.
 */
package com.android.inputmethod.latin.locale;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.common.utils.LocaleUtils;
import com.mittit.coolkeyboard.emoji.R;

public class LocaleNames {
    public static String getLocaleDisplayName(Context context, String localeId) {
        if (TextUtils.isEmpty(localeId)) {
            return context.getResources().getString(R.string.user_dict_settings_all_languages);
        }
        return LocaleUtils.parseLocale(localeId)
                .getDisplayName(context.getResources().getConfiguration().locale);
    }
}

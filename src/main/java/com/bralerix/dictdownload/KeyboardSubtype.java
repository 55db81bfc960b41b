/*
 * Describes one keyboard subtype: a locale string, a layout name, a name resource id and a
 * comma-separated list of extra values. The display name, layout and keyboard type are derived
 * lazily and cached in fields, with SubtypeLocaleUtils supplying the names and the layout-set
 * lookup. getName falls back through the full, middle and short display names before building a
 * name from the package resource and the locale. getFittingName instead picks the first of those
 * three that fits a pixel width. Equality and hashing compare locale, layout and keyboard type, so
 * comparing two instances can trigger those lookups.
 */
package com.bralerix.dictdownload;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class KeyboardSubtype {

    /**
     * Cached result of buildDisplayName; it stays null until getName is first called.
     */
    private String name;

    /**
     * Parsed form of extraValueString, built once by parseExtraValues. It is volatile so that the
     * double-checked lock in that method publishes a fully filled map to other threads.
     */
    private volatile HashMap<String, String> extraValues;

    private String keyboardLayout;
    private String localeString;
    private String keyboardType;
    private String extraValueString;
    private boolean additional;
    private int nameResId;


    /**
     * A null layoutName is accepted; getKeyboardLayout then looks the layout up from the locale
     * and the extra values.
     */
    public KeyboardSubtype(String locale, String layoutName, boolean additional, int nameId, String extraValue) {
        localeString = locale;
        keyboardLayout = layoutName;
        extraValueString = extraValue;
        this.additional = additional;
        nameResId = nameId;
    }


    private Locale parseLocale(String localeString) {
        if (TextUtils.isEmpty(localeString))
            return null;
        // The limit of 3 keeps any further underscores in the variant, so "en_US_POSIX_X" gives
        // language en, country US and variant POSIX_X, while "en_US" gives new Locale("en", "US").
        final String[] args = localeString.split("_", 3);
        final int len = args.length;
        if (len == 1) {
            return new Locale(args[0]);
        } else if (len == 2) {
            return new Locale(args[0], args[1]);
        } else if (len == 3) {
            return new Locale(args[0], args[1], args[2]);
        } else
            return null;
    }

    private HashMap<String, String> parseExtraValues() {
        if (extraValues == null) {
            synchronized (this) {
                if (extraValues == null) {
                    final HashMap<String, String> values = new HashMap<>();
                    final String[] assignments = extraValueString.split(",");
                    for (String assignment : assignments) {
                        // Each comma-separated item is split on "=". "a=b" stores a to b, and a
                        // bare "a" or "a=" stores a to null, so hasExtraValue still reports it.
                        // Anything after a second "=" is dropped, so "a=b=c" stores a to b.
                        final String[] keyValues = assignment.split("=");
                        final int len = keyValues.length;
                        if (len == 1) {
                            values.put(keyValues[0], null);
                        } else if (len > 1) {
                            values.put(keyValues[0], keyValues[1]);
                        }
                    }
                    extraValues = values;
                }
            }
        }
        return extraValues;
    }

    private String buildDisplayName() {
        // Tries the three SubtypeLocaleUtils names from longest to shortest and returns the first
        // non-empty one. A name is built from resources below only when all three are empty.
        final String nameFromName = SubtypeLocaleUtils.getFullDisplayName(this, false);
        if (!TextUtils.isEmpty(nameFromName)) {
            return nameFromName;
        }
        final String nameFromKbd = SubtypeLocaleUtils.getMiddleDisplayName(this);
        if (!TextUtils.isEmpty(nameFromKbd)) {
            return nameFromKbd;
        }
        final String nameFromLadLocale = SubtypeLocaleUtils.getShortDisplayName(this);
        if (!TextUtils.isEmpty(nameFromLadLocale)) {
            return nameFromLadLocale;
        }

        final Context context = AppContext.getContext();
        CharSequence subtypeNameId = context.getPackageManager().getText(context.getPackageName(),
                nameResId, context.getApplicationInfo());
        Locale locale = parseLocale(localeString);
        String subtypeNameStr;
        if (locale != null) {
            subtypeNameStr = locale.getDisplayName();
        } else {
            subtypeNameStr = String.valueOf(subtypeNameId);
        }
        String replacementString =
                getExtraValue("UntranslatableReplacementStringInSubtypeName");
        final String subtypeName = replacementString == null ? subtypeNameStr
                : replacementString;
        // The resource text and the chosen name are joined with no separator. Then the short IME
        // name, every "zz" and every "%s" are removed from the joined string.
        String ret = subtypeNameId.toString() + subtypeName;
        String name = ret.replace(context.getResources().getString(R.string.english_ime_name_short), "")
            .replace("zz", "")
            .replace("%s", "");
        return name;
    }

    public String getName() {
        if (name == null) {
            name = buildDisplayName();
        }
        return name;
    }

    /**
     * Returns the first of the extended full, middle and short display names that
     * TextHelper.fitsLanguageLabel accepts for this width and paint, or an empty string when none
     * fits. Unlike getName, the result is not cached.
     */
    public String getFittingName(int extendedWidth, Paint paint) {
        String nameFromExtendedName = SubtypeLocaleUtils.getFullDisplayName(this, true);
        if (TextHelper.fitsLanguageLabel(extendedWidth, nameFromExtendedName, paint)) {
            return nameFromExtendedName;
        }
        String nameFromName = SubtypeLocaleUtils.getMiddleDisplayName(this);
        if (TextHelper.fitsLanguageLabel(extendedWidth, nameFromName, paint)) {
            return nameFromName;
        }
        String nameFromKbdLadLocale = SubtypeLocaleUtils.getShortDisplayName(this);
        if (TextHelper.fitsLanguageLabel(extendedWidth, nameFromKbdLadLocale, paint)) {
            return nameFromKbdLadLocale;
        }
        return "";
    }

    public String getExtraValue(String key) {
        return parseExtraValues().get(key);
    }

    public String getLocaleString() {
        return localeString;
    }

    public boolean hasExtraValue(String key) {
        return parseExtraValues().containsKey(key);
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getKeyboardType() {
        // Computed once. The type is empty when the locale has no display name; otherwise it is
        // the layout's display name, or empty if that is null. After the first call the field is
        // never null.
        if (keyboardType == null) {
            String type = "";
            if (SubtypeLocaleUtils.getSubtypeLocaleDisplayName(localeString) != null) {
                keyboardType = SubtypeLocaleUtils.getKeyboardLayoutDisplayName(getKeyboardLayout());
                type = keyboardType != null ? keyboardType : "";
            }
            keyboardType = type;
        }
        return keyboardType;
    }

    public String getKeyboardLayout() {
        if (keyboardLayout == null) {
            // The lookup key joins locale and extra values with a colon, so "en_US" and "a=b" give
            // "en_US:a=b". "qwerty" is the fallback when the lookup returns null.
            String key = localeString + ":" + extraValueString;
            keyboardLayout = SubtypeLocaleUtils.getKeyboardLayoutSetName(key);
            if (keyboardLayout == null) {
                keyboardLayout = "qwerty";
            }
        }
        return keyboardLayout;
    }

    public String getExtraValueString() {
        return extraValueString;
    }

    public boolean isAdditional() {
        return additional;
    }

    /**
     * Compares locale, layout and keyboard type in that order with TextUtils.equals, which treats
     * two nulls as equal. Name, nameResId, the extra values and the additional flag play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyboardSubtype type = (KeyboardSubtype) o;

        String left = getLocaleString();
        String right = type.getLocaleString();
        if (!TextUtils.equals(left, right)) {
            return false;
        }
        left = getKeyboardLayout();
        right = type.getKeyboardLayout();
        if (!TextUtils.equals(left, right)) {
            return false;
        }

        left = getKeyboardType();
        right = type.getKeyboardType();
        return TextUtils.equals(left, right);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; the layout and type getters cache their results.
        return Arrays.hashCode(new Object[] {getLocaleString(), getKeyboardLayout(), getKeyboardType()});
    }

}

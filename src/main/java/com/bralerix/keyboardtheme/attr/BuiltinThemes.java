/*
 * Holds the fixed table of built-in keyboard themes. It gives their display names and static
 * lookups from name to style resource, and from style resource to name, variant number and preview
 * drawable. The name and style-id lookups are exact inverses for all 13 entries, so a style id
 * from styleResIdForName round-trips through nameForStyleResId. Every lookup throws
 * IllegalArgumentException for an input outside the table, so a new theme needs a name in
 * THEME_NAMES and a case in all four switches.
 */
package com.bralerix.keyboardtheme.attr;

import com.mittit.coolkeyboard.emoji.R;

public class BuiltinThemes {

    /**
     * Display order of the built-in themes; each entry has a case in styleResIdForName, so any of
     * them can be passed there.
     */
    public static final String THEME_NAMES[] = new String[] {
            "Default",
            "Galaxy",
            "TestPos",
            "Wind",
            "Concise",
            "Purple",
            "Brazil",
            "Green",
            "Gorgeous",
            "Red",
            "Dolomite",

            "Material Dark",
            "Anonymous"
    };

    /**
     * Names are matched exactly and are case-sensitive; a null name throws NullPointerException
     * from the string switch rather than IllegalArgumentException.
     */
    public static int styleResIdForName(String themeName) {
        switch (themeName) {
            // Display names do not always match style names: Default is GRAPHITE, Green is RAZER,
            // Red is RED_ALERT and Material Dark is ANDROID.
            case "Default":
                return R.style.KeyboardTheme_GRAPHITE;
            case "Green":
                return R.style.KeyboardTheme_RAZER;
            case "Red":
                return R.style.KeyboardTheme_RED_ALERT;
            case "Gorgeous":
                return R.style.KeyboardTheme_GORGEOUS;
            case "Purple":
                return R.style.KeyboardTheme_PURPLE;
            case "Galaxy":
                return R.style.KeyboardTheme_GALAXY;
            case "Dolomite":
                return R.style.KeyboardTheme_DOLOMITE;
            case "Material Dark":
                return R.style.KeyboardTheme_ANDROID;
            case "Brazil":
                return R.style.KeyboardTheme_BRAZIL;
            case "Concise":
                return R.style.KeyboardTheme_CONCISE;
            case "Anonymous":
                return R.style.KeyboardTheme_ANONYMOUS;
            case "TestPos":
                return R.style.KeyboardTheme_TESTPOS;
            case "Wind":
                return R.style.KeyboardTheme_WIND;

            default:
                throw new IllegalArgumentException("wrong inner theme name");
        }
    }

    /**
     * Inverse of styleResIdForName. BuiltinKeyboardTheme calls it from its constructor, so an
     * unlisted style id fails when the theme is constructed.
     */
    public static String nameForStyleResId(int styleResId) {
        switch (styleResId) {
            case R.style.KeyboardTheme_GRAPHITE:
                return "Default";
            case R.style.KeyboardTheme_RAZER:
                return "Green";
            case R.style.KeyboardTheme_RED_ALERT:
                return "Red";
            case R.style.KeyboardTheme_GORGEOUS:
                return "Gorgeous";
            case R.style.KeyboardTheme_PURPLE:
                return "Purple";
            case R.style.KeyboardTheme_GALAXY:
                return "Galaxy";
            case R.style.KeyboardTheme_DOLOMITE:
                return "Dolomite";
            case R.style.KeyboardTheme_ANDROID:
                return "Material Dark";
            case R.style.KeyboardTheme_BRAZIL:
                return "Brazil";
            case R.style.KeyboardTheme_CONCISE:
                return "Concise";
            case R.style.KeyboardTheme_ANONYMOUS:
                return "Anonymous";
            case R.style.KeyboardTheme_TESTPOS:
                return "TestPos";
            case R.style.KeyboardTheme_WIND:
                return "Wind";
            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

    /**
     * Returns 2 for GRAPHITE, PURPLE, GALAXY, DOLOMITE and ANONYMOUS and 1 for the other eight
     * styles; BuiltinKeyboardTheme reports this number from computeStyle.
     */
    public static int variantForStyle(int styleResId) {
        switch (styleResId) {
            case R.style.KeyboardTheme_GRAPHITE:
                return 2;
            case R.style.KeyboardTheme_RAZER:
                return 1;
            case R.style.KeyboardTheme_RED_ALERT:
                return 1;
            case R.style.KeyboardTheme_GORGEOUS:
                return 1;
            case R.style.KeyboardTheme_PURPLE:
                return 2;
            case R.style.KeyboardTheme_GALAXY:
                return 2;
            case R.style.KeyboardTheme_DOLOMITE:
                return 2;
            case R.style.KeyboardTheme_ANDROID:
                return 1;
            case R.style.KeyboardTheme_BRAZIL:
                return 1;
            case R.style.KeyboardTheme_CONCISE:
                return 1;
            case R.style.KeyboardTheme_ANONYMOUS:
                return 2;
            case R.style.KeyboardTheme_TESTPOS:
                return 1;
            case R.style.KeyboardTheme_WIND:
                return 1;

            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

    /**
     * Preview drawable per style, loaded by BuiltinKeyboardTheme.createDrawable through its themed
     * context.
     */
    public static int previewResIdForStyle(int styleResId) {
        switch (styleResId) {
            case R.style.KeyboardTheme_GRAPHITE:
                return R.drawable.keyboard_preview_graphite;
            case R.style.KeyboardTheme_RAZER:
                return R.drawable.keyboard_preview_razer;
            case R.style.KeyboardTheme_RED_ALERT:
                return R.drawable.keyboard_preview_red_alert;
            case R.style.KeyboardTheme_GORGEOUS:
                return R.drawable.keyboard_preview_gorgeous;
            case R.style.KeyboardTheme_PURPLE:
                return R.drawable.keyboard_preview_purple;
            case R.style.KeyboardTheme_GALAXY:
                return R.drawable.keyboard_preview_galaxy;
            case R.style.KeyboardTheme_DOLOMITE:
                return R.drawable.keyboard_preview_dolomite;
            case R.style.KeyboardTheme_ANDROID:
                return R.drawable.keyboard_preview_android;
            case R.style.KeyboardTheme_BRAZIL:
                return R.drawable.keyboard_preview_brazil;
            case R.style.KeyboardTheme_CONCISE:
                return R.drawable.keyboard_preview_concise;
            // ANONYMOUS reuses the Gorgeous preview rather than an image of its own, so these two
            // themes look the same in any preview list.
            case R.style.KeyboardTheme_ANONYMOUS:
                return R.drawable.keyboard_preview_gorgeous;
            case R.style.KeyboardTheme_TESTPOS:
                return R.drawable.keyboard_preview_testpos;
            case R.style.KeyboardTheme_WIND:
                return R.drawable.keyboard_preview_wind;

            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

}

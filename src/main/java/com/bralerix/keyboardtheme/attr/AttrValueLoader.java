/*
 * Reads theme values out of TypedArrays by fixed position and stores them under string keys, and
 * maps icon attribute indices back to icon positions. At class load a static block walks attrPairs
 * once and fills iconIndexById. loadIconResources then uses that table to fill a SparseIntArray
 * keyed by icon position. Every other load method reads hard-coded indices from the array it is
 * given, so the caller must pass an array whose layout matches those indices. Calls that fill one
 * shared map overwrite each other's equal keys.
 */
package com.bralerix.keyboardtheme.attr;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public class AttrValueLoader {
    // Alternating icon names and their attribute indices; 0 marks an icon without an attribute.
    public static final Object[] attrPairs = new Object[]{
            "undefined", 0,
            "shift_key", 20,
            "delete_key", 12,
            "settings_key", 19,
            "space_key", 26,
            "enter_key", 14,
            "search_key", 18,
            "tab_key", 29,
            "shortcut_key", 24,
            "shortcut_for_label", 23,
            "space_key_for_number_layout", 27,
            "shift_key_shifted", 21,
            "shortcut_key_disabled", 25,
            "tab_key_preview", 30,
            "language_switch_key", 16,
            "zwnj_key", 33,
            "zwj_key", 32,
            "emoji_key", 13,
            "arrow_key_up", 11,
            "arrow_key_down", 8,
            "arrow_key_left", 9,
            "arrow_key_right", 10,
            "voice_key", 31,
            "shift_key_shifted_locked", 22,
            "number_grid", 17
    };
    /**
     * Keyed by attribute index and valued by the pair's position in attrPairs: "delete_key", 12 is
     * the third pair, so key 12 maps to position 2, and "undefined" gets no entry.
     */
    private static final SparseIntArray iconIndexById = new SparseIntArray();

    static {
        int i = 0;
        int n = 0;
        // Steps two slots at a time while n counts pairs, so attrPairs must keep an even length or
        // the read of i + 1 runs past its end.
        while (i < attrPairs.length) {
            int iconId = (Integer) attrPairs[i + 1];
            // Zero is skipped but n still advances, keeping every later position equal to its
            // pair's order.
            if (iconId != 0) {
                iconIndexById.put(iconId, n);
            }
            n += 1;
            i += 2;
        }
    }

    /**
     * Takes a pair position, not an attribute index: position 2 reads slot 4 and returns
     * "delete_key", and positions outside 0 to 24 throw ArrayIndexOutOfBoundsException.
     */
    public static String getAttrName(int attrIndex) {
        return (String) attrPairs[attrIndex * 2];
    }

    /**
     * Fills out with icon position to resource id, visiting attribute indices in ascending key
     * order; an attribute the array lacks yields resource id 0, and entries already in out for
     * other positions are kept.
     */
    public static void loadIconResources(TypedArray sa, SparseIntArray out) {
        final int n = iconIndexById.size();
        for (int i = 0; i < n; i++) {
            final int id = iconIndexById.keyAt(i);
            try {
                final int resId = sa.getResourceId(id, 0);
                // With id 12 this stores the delete key's resource id under position 2.
                out.put(iconIndexById.get(id), resId);
            } catch (Resources.NotFoundException e) {
                // A NotFoundException logs a warning and skips only that icon; the loop goes on
                // with the next index.
                Log.w("InnerAttrValueLoader", "Drawable resource for icon #"
                  + sa.getResources().getResourceEntryName(id) + " not found");
            }
        }
    }

    public static void loadIconAlphabet(TypedArray sa, ArrayMap outAttrs) {
        // A stored 0 means the array holds no resource for this attribute.
        outAttrs.put("iconAlphabet", sa.getResourceId(7, 0));
    }

    /**
     * Mixes kinds under one map: three boxed resource ids plus, for flatKeyboardDivider, a
     * resolved ARGB color, so readers must know which key holds which kind.
     */
    public static void loadKeyboardBaseAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("keyboardBackground", sa.getResourceId(11, 0));
        outAttrs.put("keyBackground", sa.getResourceId(2, 0));
        outAttrs.put("flatKeyboardDivider", sa.getColor(1, 0));
        outAttrs.put("flatDeleteKeyBackground", sa.getResourceId(0, 0));
    }

    public static void loadKeyAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("keyTypeface", sa.getInt(32, 0));
        // getColorStateList yields null when the attribute is undefined, so keyTextColor may be
        // stored as null.
        outAttrs.put("keyTextColor", sa.getColorStateList(29));
        outAttrs.put("keyTextInactivatedColor", sa.getColor(30, 0));
        outAttrs.put("keyHintLetterColor", sa.getColor(9, 0));
        outAttrs.put("keyHintLabelColor", sa.getColor(6, 0));
        outAttrs.put("keyShiftedLetterHintInactivatedColor", sa.getColor(26, 0));
        outAttrs.put("keyShiftedLetterHintActivatedColor", sa.getColor(25, 0));
        outAttrs.put("keyPreviewTextColor", sa.getColor(22, 0));
        outAttrs.put("keyTextShadowColor", sa.getColor(31, 0));
    }

    public static void loadGestureAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("gestureTrailColor", sa.getColor(23, 0));
        outAttrs.put("spacebarTextColor", sa.getColor(56, 0));
        outAttrs.put("keyPreviewBG", sa.getResourceId(37, 0));
    }

    public static void loadEmojiAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("emojiTabLabelColor", sa.getColorStateList(9));
        // Unlike the other loaders, two colors here default to opaque values, 0xFFE5E7E7 and
        // opaque white, when the array lacks them; the rest default to 0 or null.
        outAttrs.put("emojiBaseContainerColor", sa.getColor(0, 0xFFE5E7E7));
        outAttrs.put("emojiFunctionalColor", sa.getColor(6, 0xFFFFFFFF));
        outAttrs.put("emojiCategoryIconStyle", sa.getInt(4, 0));
        outAttrs.put("emojiBottomgBgColor", sa.getColor(3, 0x0));
        outAttrs.put("emojiBottomIconNormalColor", sa.getColor(2, 0x0));
        outAttrs.put("emojiBottomBtnPressedBgColor", sa.getColor(1, 0x0));
        outAttrs.put("emojiBottomIconNormalColor", sa.getColor(2, 0x0));
        outAttrs.put("emojiDeleteKeyIcon", sa.getResourceId(5, 0));
    }

    public static void loadMoreKeysBackgroundAttrs(TypedArray sa, ArrayMap outAttrs) {
        // Reads the same index as keyBackground in loadKeyboardBaseAttrs but stores it under its
        // own key, so both can sit in one map.
        outAttrs.put("keyBackground_InMoreKeysKeyboardView", sa.getResourceId(2, 0));
    }

    public static void loadMoreKeysTextAttrs(TypedArray sa, ArrayMap outAttrs) {
        // Writes keyTypeface, the same key as loadKeyAttrs, so when both fill one map the later
        // call wins.
        outAttrs.put("keyTypeface", sa.getInt(32, 0));
        outAttrs.put("moreKeysKeyboardKeyTextColor", sa.getColorStateList(29));
    }

    public static void loadSuggestionAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("colorTypedWord", sa.getColor(4, 0));
        outAttrs.put("colorAutoCorrect", sa.getColor(2, 0));
        outAttrs.put("colorSuggested", sa.getColor(3, 0));
        outAttrs.put("suggestionMenuHide", sa.getResourceId(10, 0));
        outAttrs.put("suggestionMenuButton", sa.getResourceId(9, 0));
        outAttrs.put("suggestionMenuKeyBackground", sa.getResourceId(11, 0));
        outAttrs.put("topBarReplaceTexting", sa.getResourceId(19, 0));
        outAttrs.put("suggestionStripBackground", sa.getResourceId(17, 0));
    }

    /**
     * Reads resource ids, ARGB colors and color state lists from one array; each ColorStateList
     * key may hold null when its attribute is undefined.
     */
    public static void loadVoiceAttrs(TypedArray sa, ArrayMap outAttrs) {
        outAttrs.put("voiceBackground", sa.getResourceId(6, 0));
        outAttrs.put("voiceTopBarBackground", sa.getColor(34, 0));
        outAttrs.put("voiceTopBarSeparator", sa.getColor(36, 0));
        outAttrs.put("voiceBottomBarSeparator", sa.getColor(13, 0));
        outAttrs.put("voiceSuggestionWordsColor", sa.getColor(29, 0));
        outAttrs.put("voiceBarBtnColor", sa.getColorStateList(8));
        outAttrs.put("voiceBarBtnBackground", sa.getColorStateList(7));
        outAttrs.put("voiceTopBarBtnBackground", sa.getColorStateList(35));
        outAttrs.put("voiceBarBtnIMENormalColor", sa.getColorStateList(12));
        outAttrs.put("voiceBarBtnIMEActionColor", sa.getColorStateList(10));
        outAttrs.put("voiceBarBtnIMENormalBackground", sa.getColorStateList(11));
        outAttrs.put("voiceBarBtnIMEActionBackground", sa.getColorStateList(9));
        outAttrs.put("voiceAKeyButton", sa.getResourceId(2, 0));
        outAttrs.put("voiceBKeyButton", sa.getResourceId(5, 0));
        outAttrs.put("voiceCancelButton", sa.getResourceId(17, 0));
        outAttrs.put("voiceDeleteButton", sa.getResourceId(22, 0));
        outAttrs.put("voiceAKeyBackgroundStart", sa.getColor(1, 0));
        outAttrs.put("voiceAKeyBackgroundEnd", sa.getColor(0, 0));
        outAttrs.put("voiceBKeyBackgroundStart", sa.getColor(4, 0));
        outAttrs.put("voiceBKeyBackgroundEnd", sa.getColor(3, 0));
        outAttrs.put("voiceTextColorAKey", sa.getColorStateList(30));
        outAttrs.put("voiceTextColorBKey", sa.getColorStateList(31));
        outAttrs.put("voiceTextColorDelete", sa.getColorStateList(33));
        outAttrs.put("voiceTextColorCancel", sa.getColorStateList(32));
        outAttrs.put("voiceColorRecordingAKey", sa.getColor(20, 0));
        outAttrs.put("voiceColorRecordingBKey", sa.getColor(21, 0));
        outAttrs.put("voiceColorHintNormal", sa.getColor(18, 0));
        outAttrs.put("voiceColorHintResult", sa.getColor(19, 0));
        outAttrs.put("voiceEmojiBackground", sa.getResourceId(23, 0));
        outAttrs.put("voiceSettingArrowTop", sa.getResourceId(27, 0));
        outAttrs.put("voiceBtnEmoji", sa.getResourceId(14, 0));
        outAttrs.put("voiceBtnSettings", sa.getResourceId(15, 0));
        outAttrs.put("voiceBtnTips", sa.getResourceId(16, 0));
        outAttrs.put("voiceMainBackground", sa.getColorStateList(24));
        outAttrs.put("voiceMainTextColor", sa.getColor(26, 0));
        outAttrs.put("voiceSubTextColor", sa.getColor(28, 0));
        outAttrs.put("voiceMainDividerColor", sa.getColor(25, 0));
    }

    public static void loadMoreKeyboardBackground(TypedArray sa, ArrayMap outAttrs) {
        // CustomThemeResources.getDrawable3 answers the android_background key from its custom
        // theme rather than passing it to keyboardConfig.
        outAttrs.put("android_background", sa.getResourceId(0, 0));
    }
}

/*
 * Maps theme attribute names used by the keyboard to the base resource names that are looked up in
 * an installed theme package. ThemeResources later appends its variant suffix to each name.
 * Whether an attribute is in this map decides where InstalledApkTheme resolves it: mapped
 * attributes come from the package, and all others come from the built-in configuration.
 */
package com.bralerix.keyboardtheme.installedapk;

import androidx.collection.ArrayMap;

import java.util.Map;

public class AttrResourceMap {
    /**
     * Filled once by the static block below. The values carry no resource type and no suffix,
     * because callers add those when they look a name up.
     */
    public static final Map<String, String> attributeMap;

    static {
        attributeMap = new ArrayMap<>();
        attributeMap.put("iconAlphabet", "ic_ime_switcher");
        attributeMap.put("emojiDeleteKeyIcon", "sym_keyboard_delete");
        attributeMap.put("keyboardBackground", "keyboard_background");
        attributeMap.put("keyBackground", "btn_keyboard_key");
        attributeMap.put("flatKeyboardDivider", "flat_keyboard_divider_line");
        attributeMap.put("flatDeleteKeyBackground", "btn_keyboard_key_delete");
        attributeMap.put("keyTextColor", "key_text_color");
        attributeMap.put("keyTextInactivatedColor", "key_text_inactivated_color");
        attributeMap.put("keyTextShadowColor", "key_text_shadow_color");
        attributeMap.put("keyHintLetterColor", "key_hint_letter_color");
        attributeMap.put("keyHintLabelColor", "key_hint_label_color");
        attributeMap.put("keyShiftedLetterHintInactivatedColor", "key_shifted_letter_hint_inactivated_color");
        attributeMap.put("keyShiftedLetterHintActivatedColor", "key_shifted_letter_hint_activated_color");
        attributeMap.put("keyPreviewTextColor", "key_preview_text_color");
        attributeMap.put("emojiTabLabelColor", "emoji_tab_label_color");
        attributeMap.put("emojiBaseContainerColor", "emoji_text_color");
        attributeMap.put("emojiFunctionalColor", "key_text_color_functional");
        // This entry uses the same text for the key and the resource name.
        attributeMap.put("emojiCategoryIconStyle", "emojiCategoryIconStyle");
        attributeMap.put("emojiBottomgBgColor", "emoji_bottom_bg_color");
        attributeMap.put("emojiBottomIconNormalColor", "emoji_bottom_icon_normal_color");
        attributeMap.put("emojiBottomBtnPressedBgColor", "emoji_bottom_btn_pressed_bg_color");
        attributeMap.put("colorTypedWord", "SuggestionStripView_colorTypedWord");
        attributeMap.put("colorAutoCorrect", "SuggestionStripView_colorAutoCorrect");
        attributeMap.put("colorSuggested", "SuggestionStripView_colorSuggested");
        attributeMap.put("suggestionMenuKeyBackground", "suggestion_menu_key_background");
        attributeMap.put("suggestionMenuHide", "sym_suggestion_menu_hide");
        attributeMap.put("suggestionStripBackground", "keyboard_suggestion_background");
        attributeMap.put("suggestionMenuButton", "more_option_button");
        attributeMap.put("suggestionMenuTheme", "ic_keyboard_theme");
        attributeMap.put("suggestionVoiceButton", "ic_keyboard_bar_vioce");
        attributeMap.put("suggestionStickerButton", "btn_gif_emoji");
        // suggestionMenuButton and suggestionMainMenuBack both map to more_option_button.
        attributeMap.put("suggestionMainMenuBack", "more_option_button");
        attributeMap.put("suggestionLogo", "ic_keyboard_promotion_event");
        attributeMap.put("spacebarTextColor", "spacebar_text_color");
        attributeMap.put("keyPreviewBG", "btn_keyboard_key_functional");
        attributeMap.put("moreKeysKeyboardKeyTextColor", "more_keyboardview_text_color");
        attributeMap.put("keyBackground_InMoreKeysKeyboardView", "btn_keyboard_key_popup");
        attributeMap.put("android_background", "keyboard_popup_panel_background");
        // InstalledApkTheme.getResourceUri resolves this as a raw resource, and it is the only
        // mapped key that yields a URI there.
        attributeMap.put("keyboardBackgroundVideo", "keyboard_background_video");
        attributeMap.put("topBarReplaceTexting", "topbar_replace_texting");
        attributeMap.put("colorMenuBgMask", "menu_bg_mask_color");
    }

    /**
     * Exact, case-sensitive match on the attribute name.
     */
    public static boolean containsAttribute(String str) {
        return attributeMap.containsKey(str);
    }

    /**
     * Returns null for an unmapped name, and the ThemeResources lookups treat a null name as a
     * miss.
     */
    public static String getResourceName(String str) {
        return attributeMap.get(str);
    }
}

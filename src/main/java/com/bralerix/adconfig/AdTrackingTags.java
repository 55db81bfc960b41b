/*
 * Defines tracking tag constants, each a fixed name followed by one shared URL-encoded utm_content
 * suffix; interface fields are implicitly public static final.
 */
package com.bralerix.adconfig;

public interface AdTrackingTags {
    /**
     * Comparing two different literals is always false, so the suffix is always
     * %26utm_content%3DemojiPro, the encoded form of &utm_content=emojiPro; e.g. noAdTag becomes
     * noAd%26utm_content%3DemojiPro.
     */
    String utmSuffix = "clavier".equals("emojiPro") ? "%26utm_content%3Dacme2019" : "%26utm_content%3DemojiPro";

    String directDownloadTag = "DirectDownload" + utmSuffix;
    String detailDownloadTag = "DetailDownload" + utmSuffix;
    String themeDetail1x1Tag = "theme_detail_1x1" + utmSuffix;
    String themeDetail2x2Tag = "theme_detail_2x2" + utmSuffix;
    String noAdTag = "noAd" + utmSuffix;
    String detail2Tag = "Detail2" + utmSuffix;
    String direct1Tag = "Direct1" + utmSuffix;
    String clothesDetailDownloadTag = "ClothesDetailDownload" + utmSuffix;

    String keyboardMenuMoreThemeTag = "KeyboardMenuMoreTheme" + utmSuffix;

    String keyboardThemePopTag = "keyboard_theme_pop" + utmSuffix;
    String themeHomePopupTag = "theme_home_popup" + utmSuffix;
    String storeCategoryTag = "store_category" + utmSuffix;
    String themeHomeCardTag = "theme_home_card" + utmSuffix;
    String emojiIconTag = "emoji_icon" + utmSuffix;

}

/*
 * Reads sticker tag settings from Firebase Remote Config, derives a key for the popup tags from
 * them, and declares two JSON-bound nested configs.
 */
package com.bralerix.model.app;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.util2.CryptoUtil;

import java.util.Calendar;

public class ConfigSticker2 implements Config {

    /**
     * Hashes with CryptoUtil.md5String the tags URL followed by a suffix: the remote version code
     * normally, or, when GIF ad tags are enabled, a year_month_day string from the device
     * calendar, so the key changes every day. Calendar.MONTH is zero-based, so the month part runs
     * from 0 to 11. Returns null when either remote value is null.
     */
    public static String getPopupTagsKey() {
        String url = getTagsConfigUrl();
        String code = getTagsConfigVersionCode();
        if (url == null || code == null) {
            return null;
        }
        boolean haveGifAds = GiphyAdTagManager.getInstance().isAdTagEnabled();
        String adsCode = "";
        if (haveGifAds) {
            Calendar calendar = Calendar.getInstance();
            adsCode = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_"
                    + calendar.get(Calendar.DAY_OF_MONTH);
        }
        return CryptoUtil.md5String(url + (haveGifAds ? adsCode : code));
    }

    public static String getTagsConfigUrl() {
        return FirebaseRemoteConfig.getInstance().getString("tags_config_url");
    }

    private static String getTagsConfigVersionCode() {
        return FirebaseRemoteConfig.getInstance().getString("tags_config_version_code");
    }

    @Override
    public boolean isValidConfig() {
        // Valid only when the remote "tags_config_url" value is non-empty; the version code is not
        // checked here.
        return !TextUtils.isEmpty(getTagsConfigUrl());
    }

    @JsonObject
    public static class EmojiAppStyleConfig {
        @JsonField(name = "download_url")
        public String url;
        @JsonField(name = "version")
        public int version;
        @JsonField(name = "app_name")
        public String appName;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ApplicationInfo {
        @JsonField(name = "package_name")
        public String packageName;
        @JsonField(name = "min_version")
        public int minVersion = 0;
        @JsonField(name = "bottom_margin")
        public int bottomMargin = 64;
        @JsonField(name = "right_margin")
        public int rightMargin = 16;
    }
}

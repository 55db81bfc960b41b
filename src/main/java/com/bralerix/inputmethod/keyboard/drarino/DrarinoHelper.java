/*
 * Static helpers for the Drarino feature: a fixed list of package names that decides whether an
 * app counts as a messenger, an on/off switch combining a remote config value with a build flag,
 * and a sticker search hint picked from the keyboard session's locale. Every member is static, so
 * no instance is ever built. The package list is filled once in the static initializer and only
 * read afterwards.
 */
package com.bralerix.inputmethod.keyboard.drarino;

import com.android.inputmethod.latin.KeyboardSession;
import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;

import java.util.ArrayList;
import java.util.Locale;

public class DrarinoHelper {

    /**
     * Filled once by the static block below and only read by isMessengerPackage. Lookup is a
     * linear scan, and names must match exactly, letter case included.
     */
    private static final ArrayList<String> messengerPackages = new ArrayList<>();
    static {
        messengerPackages.add("com.facebook.orca");
        messengerPackages.add("com.whatsapp");
        messengerPackages.add("com.facebook.katana");
        messengerPackages.add("org.telegram.messenger");
        messengerPackages.add("com.google.android.talk");
        messengerPackages.add("com.twitter.android");

        messengerPackages.add("com.google.android.apps.plus");
        messengerPackages.add("com.google.android.apps.messaging");
        messengerPackages.add("com.bbm");
        messengerPackages.add("com.android.mms");
        messengerPackages.add("com.facebook.lite");
        messengerPackages.add("jp.naver.line.android");
        messengerPackages.add("com.tencent.mobileqq");
        messengerPackages.add("com.tencent.mm");

        messengerPackages.add("io.miltec.vodi");
        messengerPackages.add("com.enflick.android.TextNow");
        messengerPackages.add("com.calea.echo");

        messengerPackages.add("com.viber.voip");
        messengerPackages.add("org.thoughtcrime.securesms");
        messengerPackages.add("com.skype.raider");

        messengerPackages.add("com.skype.m2");
        messengerPackages.add("com.google.android.gm");
        messengerPackages.add("com.kakao.talk");
    }

    /**
     * Enabled when the remote value is "1", or whenever drarinoRemoteOnly is false regardless of the
     * remote value. With the default "0", it is off only in remote-only mode.
     */
    public static boolean isDrarinoEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString(
                "function_entry_drarino", "0"))
                || !FeatureFlags.drarinoRemoteOnly;
    }

    /**
     * Returns false for null or for any package not listed, since ArrayList.contains accepts null.
     */
    public static boolean isMessengerPackage(String pkgName) {
        return messengerPackages.contains(pkgName);
    }

    /**
     * Chooses by language code alone and ignores the country. For example, a locale of es_MX
     * yields the Spanish hint. Any language without its own case falls to the English default.
     */
    public static String getSearchHint() {
        // Starts empty so that a null locale reaches the default branch, because a switch on a
        // null String would throw NullPointerException.
        String lang = "";
        Locale locale = KeyboardSession.getInstance().getLocale();
        if (locale != null) {
            lang = locale.getLanguage();
        }
        switch (lang) {
            case "es": return "Buscar pegatinas";
            case "pt": return "Procurar";
            case "de": return "Aufkleber suchen";
            case "fr": return "Chercher";
            case "th": return "ค้นหาสติกเกอร์";
            case "ru": return "Поиск стикеров";
            case "in": return "Cari stiker";
            case "tl": return "Paghahanap";
            case "ar": return "ملصقات البحث";
            default: return "Search stickers";
        }
    }

}

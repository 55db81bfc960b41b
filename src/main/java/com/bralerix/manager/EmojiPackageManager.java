/*
 * Keeps one process-wide list of external emoji style packages, filled by addPackage and by
 * package install and remove broadcasts delivered to onPair, and offers two fixed built-in entries
 * beside it. New entries get type 3 and are checked against the list through containsEmoji before
 * being added. When a package is removed it leaves the list, the keyboard's emoji style is reset
 * if that package was selected, and emojis are reloaded. getEmojis drops packages that are no
 * longer available before returning a copy, and a feature flag turns off adding packages and
 * handling their broadcasts.
 */
package com.bralerix.manager;

import android.text.TextUtils;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.model.app.Emoji;
import com.bralerix.receiver.PairCallback;
import com.bralerix.util2.PackageUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackageManager implements PairCallback {

    /**
     * These three arrays run in parallel, with index i of each describing one default entry, so
     * they must keep the same length.
     */
    private static final String[] DEFAULT_PKG_NAMES = {"Default", "System"};
    private static final String[] DEFAULT_NAMES = {"Default", "System"};
    private static final String[] DEFAULT_ICONS = {"emoji_style_default", "emoji_style_default"};

    private static EmojiPackageManager INSTANCE = null;

    /**
     * Not synchronized; onPair, addPackage and getEmojis all change it.
     */
    private ArrayList<Emoji> emojiList;

    private EmojiPackageManager() {
        emojiList = new ArrayList<>();
    }

    public static synchronized EmojiPackageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EmojiPackageManager();
        }
        return INSTANCE;
    }

    /**
     * Tests membership through Emoji.equals, first with the given object and then with a type-3
     * probe that carries only pkgName.
     */
    private boolean containsEmoji(Emoji emoji) {
        if (emojiList.contains(emoji)) return true;
        Emoji stickerEmoji = new Emoji();
        stickerEmoji.pkgName = emoji.pkgName;
        stickerEmoji.type = 3;
        if (emojiList.contains(stickerEmoji)) return true;
        return false;
    }

    public static boolean isPackageInstalled(String packageName) {
        if (!TextUtils.isEmpty(packageName))
            return PackageUtil.isWhitelistedPackage(AppContext.getContext(), packageName);
        return false;
    }

    public void addPackage(String packageName) {
        if (FeatureFlags.flagDisablePackages) return;
        if (TextUtils.isEmpty(packageName)) return;
        // Packages under this prefix are skipped here and in onPair.
        if (packageName.startsWith("com.ikeyboard.emoji.sticker")) return;
        Emoji emoji = new Emoji();
        emoji.pkgName = packageName;
        emoji.type = 3;
        if (!containsEmoji(emoji))
            emojiList.add(emoji);
    }

    @Override
    public void onPair(String action, String packageName) {
        if (FeatureFlags.flagDisablePackages) return;

        if ("android.intent.action.PACKAGE_ADDED".equals(action) && packageName != null && !packageName.startsWith("com.ikeyboard.emoji.sticker")) {
            // Install broadcasts add a package only if it passes the whitelist check, which
            // addPackage does not apply.
            if (isPackageInstalled(packageName)) {
                Emoji emoji = new Emoji();
                emoji.pkgName = packageName;
                emoji.type = 3;
                if (!containsEmoji(emoji))
                    emojiList.add(emoji);
            }
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            // The probe carries only pkgName, so whether the stored entry is removed depends on
            // how Emoji.equals compares.
            Emoji emoji = new Emoji();
            emoji.pkgName = packageName;
            emojiList.remove(emoji);
            KeyboardSettings settings = (KeyboardSettings)
                    ServiceManager.getService(ServiceType.SERVICE_SETTING);
            // The style is reset only when the removed package was the selected one, but the emoji
            // reload below runs on every removal.
            if (packageName != null && packageName.equals(settings.getEmojiStyle())) {
                settings.resetEmojiStyle();
            }
            EmojiLoader loader = (EmojiLoader)
                    ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            loader.reloadEmojis(true);
        }
    }


    public ArrayList<Emoji> getEmojis() {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        String defaultPkg = settings.getEmojiStyle();
        // A missing style becomes "", so the comparison below can run without a null check.
        if (TextUtils.isEmpty(defaultPkg))
            defaultPkg = "";
        // Drop packages that are no longer available, resetting the style if it was the current one.
        for (int i = emojiList.size() - 1; i >= 0; i--) {
            // The loop runs from the end, so remove(i) never shifts entries that have not been
            // visited yet.
            Emoji emoji = emojiList.get(i);
            if (!PackageUtil.isPackageAvailable(AppContext.getContext(), emoji.pkgName)) {
                if (defaultPkg.equals(emoji.pkgName)) {
                    settings.resetEmojiStyle();
                    EmojiLoader loader = (EmojiLoader)
                            ServiceManager.getService(ServiceType.SERVICE_EMOJI);
                    loader.reloadEmojis(true);
                }
                emojiList.remove(i);
            }
        }
        // Returns a shallow copy: callers can't change which entries the internal list holds, but
        // they share the Emoji objects.
        return (ArrayList<Emoji>) emojiList.clone();
    }

    public List<Emoji> getDefaultEmojis() {
        List<Emoji> defaults = new ArrayList<>();
        for (int i = 0; i < DEFAULT_PKG_NAMES.length; i++) {
            Emoji emoji = new Emoji();
            emoji.pkgName = DEFAULT_PKG_NAMES[i];
            emoji.name = DEFAULT_NAMES[i];
            emoji.icon = DEFAULT_ICONS[i];
            // With flagDefaultHighlight set, "Default" gets type 4 and "System" gets 1; with it
            // unset, both get 1.
            emoji.type = FeatureFlags.flagDefaultHighlight
                    && DEFAULT_NAMES[i].equals("Default")
                    ? 4 : 1;
            defaults.add(emoji);
        }
        return defaults;
    }
}

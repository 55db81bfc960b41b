/*
 * Scans installed packages on a new thread named ScanTask and registers each one with the manager
 * for its kind: keyboard themes, fonts, sticker packs, sound packs or emoji packs. Each call
 * starts a separate thread and returns at once.
 */
package com.bralerix.sync;

import android.content.pm.PackageInfo;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeChecker;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.manager.StickerPackageManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.util2.DeviceUtils;

public class PackageScanner {

    public enum ScanState {
        NONE,
        SCANNING,
        DONE
    }

    public static void scanInstalledPackages() {
        new Thread(new Runnable() {
            public void run() {
                for (PackageInfo packageInfo : DeviceUtils.getInstalledPackages(AppContext.getContext())) {
                    // Entries with no package name are skipped.
                    if (!(packageInfo == null || packageInfo.packageName == null)) {
                        String packageName = packageInfo.packageName;
                        // The checks run in this order and stop at the first match, so a theme
                        // package is never offered to the font, sticker, sound or emoji handlers.
                        if (ThemeChecker.isThemePackage(packageName)) {
                            ThemePackageManager.getInstance().addPackage(packageName);
                        } else if (Font.isSupport()
                                && packageName.startsWith("com.monotype.android.font")) {
                            // Reached only after Font.isSupport passed, so getInstance is called
                            // only when the module is available.
                            Font.getInstance().onScanOne(packageName);
                        } else if (packageName.startsWith("com.kikakeyboard.emoji.sticker")) {
                            StickerPackageManager.getInstance().addJumpSticker(packageName);
                        } else if (Sound.isSupport() && SoundManager.isSoundPackage(packageName)) {
                            Sound.getInstance().onScanOne(packageName);
                        } else if (EmojiPackageManager.isPackageInstalled(packageName)) {
                            EmojiPackageManager.getInstance().addPackage(packageName);
                        }
                    }
                }
            }
        }, "ScanTask").start();
    }
}

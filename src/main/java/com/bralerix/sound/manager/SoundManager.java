/*
 * Keeps an in-memory list of installed sound packages, fed by addSound and by package add and
 * remove events delivered through onPair. containsSound stops the same sound from being listed
 * twice under its two package prefixes. Removing the package stored as the key sound makes
 * KeyboardSettings apply its sound setting again. One lazily created instance serves the process.
 */
package com.bralerix.sound.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.model.app.Sound;
import com.bralerix.receiver.PairCallback;

import java.util.ArrayList;

public class SoundManager implements PairCallback {

    private static SoundManager instance;

    /**
     * Membership relies on Sound.equals through contains and remove. Every entry added here
     * carries type 3.
     */
    private ArrayList<Sound> sounds;

    private SoundManager() {
        sounds = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The list itself is not
     * guarded by this lock.
     */
    public synchronized static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Matches on the last dot-separated part under both known prefixes. For
     * "com.ikeyboard.sound.piano", the suffix "piano" yields "com.emoji.ikeyboard.sound.piano" and
     * "com.ikeyboard.sound.piano", and finding either one already listed counts as present.
     */
    private boolean containsSound(Sound sound) {
        if (sounds.contains(sound)) {
            return true;
        }
        // the same sound may be known under either package prefix
        String[] ele = sound.pkgName.split("\\.");
        if (ele == null || ele.length < 1) {
            return false;
        }
        String suffix = ele[ele.length - 1];

        Sound cemoji = new Sound();
        cemoji.pkgName = "com.emoji.ikeyboard.sound." + suffix;
        cemoji.type = 3;

        Sound ikeyboard = new Sound();
        ikeyboard.pkgName = "com.ikeyboard.sound." + suffix;
        ikeyboard.type = 3;

        return sounds.contains(cemoji) || sounds.contains(ikeyboard);
    }

    public static boolean isSoundPackage(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && (packageName.startsWith("com.ikeyboard.sound") || packageName.startsWith("com.emoji.ikeyboard.sound"));
    }

    /**
     * Unlike onPair, this does not check isSoundPackage, so any non-empty name can be added.
     */
    public void addSound(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Sound e = new Sound();
        e.pkgName = packageName;
        e.type = 3;
        if (!containsSound(e)) {
            sounds.add(e);
        }
    }

    @Override
    public void onPair(String action, String packageName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (isSoundPackage(packageName)) {
                Sound e = new Sound();
                e.pkgName = packageName;
                e.type = 3;
                if (!containsSound(e)) {
                    sounds.add(e);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Only the package name is set here, so removal depends on Sound.equals matching
            // without the type.
            Sound e = new Sound();
            e.pkgName = packageName;
            sounds.remove(e);
            Context context = AppContext.getContext();
            if (context != null) {
                // When the removed package equals the stored key sound name, applySoundSetting is
                // called again.
                String current = KeyboardSettings.getKeySoundName(context, "");
                if (TextUtils.equals(packageName, current)) {
                    KeyboardSettings.applySoundSetting(context);
                }
            }
        }
    }


    public ArrayList<Sound> getSounds() {
        // Returns a shallow copy. Callers may change the returned list freely, but the Sound
        // objects inside it are shared.
        return (ArrayList<Sound>) sounds.clone();
    }
}

package com.bralerix.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;

/**
 * Key sound from an installed sound pack, named by the pack's package. The pack's raw resources
 * key_delete, key_space and key_enter sound for those keys, and key_default for the others.
 */
public class SoundPackListener extends KeySound {

    public SoundPackListener(String soundPackageName) {
        super(soundPackageName);
    }

    @Override
    protected int loadSound(Context context, SoundPool pool, int code) {
        Context packContext;
        try {
            packContext = context.createPackageContext(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        String rawName;
        switch (code) {
            case -5:
                rawName = "key_delete";
                break;
            case 32:
                rawName = "key_space";
                break;
            case 10:
                rawName = "key_enter";
                break;
            default:
                rawName = "key_default";
                break;
        }
        int soundId = loadRawSound(packContext, pool, rawName);
        return soundId != 0 ? soundId : loadRawSound(packContext, pool, "key_default");
    }
}

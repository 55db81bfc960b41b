package com.bralerix.sound;

/**
 * Key sound from an installed sound pack, named by the pack's package.
 */
public class SoundPackListener extends KeySound {

    public SoundPackListener(String soundPackageName) {
        super(soundPackageName);
    }
}

package com.bralerix.sound;

/**
 * Asks the keyboard to switch to the named key sound.
 */
public class SoundEvent {

    public final String soundName;

    public SoundEvent(String soundName) {
        this.soundName = soundName;
    }
}

package com.bralerix.sound;

/**
 * The key sound chosen for the keyboard, named by its sound name.
 */
public class KeySound {

    public final String name;

    public KeySound(String name) {
        this.name = name;
    }
}

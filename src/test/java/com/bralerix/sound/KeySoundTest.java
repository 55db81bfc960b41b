package com.bralerix.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bralerix.sound.manager.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeySoundTest {
    /** Pack names of either store prefix are sound packs; an uninstalled pack leaves the list. */
    @Test
    public void soundPackagesAreRecognisedAndRemovedPacksLeaveTheList() {
        assertTrue(SoundManager.isSoundPackage("com.ikeyboard.sound.rain"));
        assertTrue(SoundManager.isSoundPackage("com.emoji.ikeyboard.sound.rain"));
        assertFalse(SoundManager.isSoundPackage("com.ikeyboard.theme.rain"));
        SoundManager manager = SoundManager.getInstance();
        manager.onPair(Intent.ACTION_PACKAGE_ADDED, "com.ikeyboard.sound.rain");
        // the same sound under the other prefix is not listed twice
        manager.onPair(Intent.ACTION_PACKAGE_ADDED, "com.emoji.ikeyboard.sound.rain");
        assertEquals(1, manager.getSounds().size());
        manager.onPair(Intent.ACTION_PACKAGE_REMOVED, "com.ikeyboard.sound.rain");
        assertEquals(0, manager.getSounds().size());
    }
}

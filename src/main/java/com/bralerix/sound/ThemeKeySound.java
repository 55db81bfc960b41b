package com.bralerix.sound;

import android.content.Context;
import android.media.SoundPool;

import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Key sound brought by the current keyboard theme, named by the theme's package.
 */
public class ThemeKeySound extends KeySound {

    public ThemeKeySound(String themePackageName) {
        super(themePackageName);
    }

    /**
     * The theme's default key sound; the system click when the theme has none.
     */
    @Override
    protected int loadSound(Context context, SoundPool pool, int code) {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme == null) {
            return 0;
        }
        return theme.getKeySoundId(null, pool);
    }
}

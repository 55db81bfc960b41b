package com.bralerix.keyboardtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.attr.BuiltinThemes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BuiltinThemeApplyTest {
    @Test
    public void applyingABuiltinThemeRebuildsTheKeyboardWithItsValues() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        KeyboardView before = KeyboardUiUtil.getKeyboardView();
        ThemeManager manager = ThemeManager.getInstance();
        // As the local theme list does on a click.
        BuiltinKeyboardTheme galaxy = manager.getBuiltInTheme(BuiltinThemes.styleResIdForName("Galaxy"));
        manager.applyTheme(galaxy, false);
        ShadowLooper.idleMainLooper();

        assertSame(galaxy, manager.getTheme());
        KeyboardView after = KeyboardUiUtil.getKeyboardView();
        assertNotNull(after);
        assertNotSame(before, after);
        // What KeyboardView.updateKeyParams and KeyDrawer.loadAttributes read for the keys.
        int themeTextColor = galaxy.getColorStateList("keyTextColor").getDefaultColor();
        assertEquals(themeTextColor, manager.getIntOrDefault("keyTextColor", Color.BLACK));
        assertNotNull(manager.getDrawableByName("keyBackground"));
        ime.type("ok");
        assertEquals("ok", ime.text());
    }

    /** Two built-in themes give the keyboard their own key text and background colours. */
    @Test
    public void builtinThemesGiveTheKeyboardTheirOwnColours() throws Exception {
        new ImeTestSupport();
        ThemeManager manager = ThemeManager.getInstance();
        String[] names = {"Galaxy", "Red"};
        int[] text = new int[2];
        int[] background = new int[2];
        for (int i = 0; i < names.length; i++) {
            manager.applyTheme(manager.getBuiltInTheme(BuiltinThemes.styleResIdForName(names[i])), false);
            ShadowLooper.idleMainLooper();
            // What KeyboardView.updateKeyParams and BackgroundPresenter read.
            text[i] = manager.getColorStateList("keyTextColor").getDefaultColor();
            background[i] = ((ColorDrawable) manager.getDrawableByName("keyboardBackground")).getColor();
        }
        assertNotEquals(text[0], text[1]);
        assertNotEquals(background[0], background[1]);
    }
}

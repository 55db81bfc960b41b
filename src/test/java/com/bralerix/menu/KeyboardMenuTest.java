package com.bralerix.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bralerix.menu.view.item.KeyboardMenu;
import com.bralerix.menu.view.item2.MenuCard;
import com.bralerix.menu.view.item2.SwitchMenuItem;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardMenuTest {

    /** Builds the menu as MenuController does and taps the auto-correction card as MenuLayout does. */
    @Test
    public void autoCorrectionCardTurnsAutoCorrectionOff() {
        Context context = RuntimeEnvironment.getApplication();
        List<MenuCard> cards = new KeyboardMenu(new FrameLayout(context)).buildMenuItems(context);

        SwitchMenuItem autoCorrect = null;
        for (MenuCard card : cards) {
            if (card instanceof SwitchMenuItem
                    && context.getString(R.string.auto_correction).equals(((SwitchMenuItem) card).getTitle())) {
                autoCorrect = (SwitchMenuItem) card;
            }
        }
        assertNotNull(autoCorrect);
        autoCorrect.createView(LayoutInflater.from(context));
        autoCorrect.onBind();
        assertEquals(true, autoCorrect.isChecked());

        autoCorrect.getClickHandler().onCardClicked(autoCorrect);

        assertEquals(false, autoCorrect.isChecked());
        assertEquals(context.getString(R.string.auto_correction_threshold_mode_index_off),
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("auto_correction_threshold", null));
    }
}

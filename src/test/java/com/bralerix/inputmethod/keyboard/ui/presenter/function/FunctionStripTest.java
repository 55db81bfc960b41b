package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;
import com.bralerix.vip.VipSquareActivity;
import com.kikatech.config.ConfigStore;
import com.mittit.coolkeyboard.emoji.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FunctionStripTest {

    /** Starts the keyboard and attaches its input view to a window, as when the keyboard shows. */
    static FunctionEntryView showStrip() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        return KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT)
                .getFunctionStripView().getFunEntryView();
    }

    /** As a fetched remote config would hold it. */
    static void putConfig(String key, String value) throws Exception {
        Method putAll = ConfigStore.class.getDeclaredMethod("putAll", Map.class);
        putAll.setAccessible(true);
        putAll.invoke(ConfigStore.getInstance(), Collections.singletonMap(key, value));
    }

    static Intent nextActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger's tap on the middle of the entry's icon. */
    static void tapIcon(View cell) {
        View icon = cell.findViewById(R.id.entry_image_button);
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = icon.getTop() + icon.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachShownEntryOpensWhatItsPresenterOpens() throws Exception {
        // The VIP entry is switched on from the remote config.
        putConfig("keyboard_toolbar_vip", "1");
        FunctionEntryView row = showStrip();
        List<EntryModel> entries = EntryFactory.getEntries();
        assertEquals(entries.size(), row.getChildCount());
        List<EntryModel.EntryType> tapped = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            View cell = row.getChildAt(i);
            EntryModel.EntryType type = entries.get(i).entryType();
            if (!cell.isShown()) {
                continue;
            }
            tapped.add(type);
            tapIcon(cell);
            ShadowLooper.idleMainLooper();
            switch (type) {
                case ENTRY_MORE_OPTION:
                    assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
                    break;
                case ENTRY_STICKER:
                    assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_STICKER));
                    // the board covers the keys, on a background of its own
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    View board = KeyboardUiUtil.getModule(ModuleType.BOARD_STICKER).view;
                    assertEquals(((View) board.getParent()).getHeight(), board.getHeight());
                    assertEquals(((View) board.getParent()).getWidth(), board.getWidth());
                    assertNotNull(board.getBackground());
                    break;
                case ENTRY_THEME_SHORTCUT:
                    Intent app = nextActivity();
                    assertEquals(NavigationActivity.class.getName(), app.getComponent().getClassName());
                    assertEquals("keyboard_theme_shortcut", app.getStringExtra("source"));
                    break;
                case ENTRY_VIP:
                    assertEquals(VipSquareActivity.class.getName(), nextActivity().getComponent().getClassName());
                    break;
                case ENTRY_LOGO:
                    // The logo opens the partner's promotion, and no partner app is installed.
                    assertNull(nextActivity());
                    break;
                default:
                    throw new AssertionError("shown entry not checked: " + type);
            }
        }
        assertEquals(5, tapped.size());
    }

    @Test
    public void vipEntryShowsItsTipWhenTheToolbarVipIsOn() throws Exception {
        putConfig("keyboard_toolbar_vip", "1");
        FunctionEntryView row = showStrip();
        View vip = row.getChildAt(row.getChildCount() - 1);
        assertEquals(EntryModel.EntryType.ENTRY_VIP,
                EntryFactory.getEntries().get(row.getChildCount() - 1).entryType());
        // The button slides in after 100 ms and its tip follows 500 ms later.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        PopupWindow tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vip_toolbar_tips_1),
                ((TextView) tip.getContentView().findViewById(R.id.background)).getText().toString());
        assertTrue(vip.isShown());
    }
}

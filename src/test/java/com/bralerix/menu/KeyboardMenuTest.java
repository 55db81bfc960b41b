package com.bralerix.menu;

import static com.bralerix.TestFixtures.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.EmojiPanelTest;
import com.android.inputmethod.latin.SuggestionEngine;
import com.bralerix.PackApkSupport;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.sound.KeySound;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.emoji.IconView;
import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;
import com.bralerix.menu.view.MenuLayout;
import com.bralerix.menu.view.pop.PopItemHandler;
import com.bralerix.menu.view.pop.impl.ClipboardMenuPopup;
import com.bralerix.menu.view.pop.popup.GridPopupItem;
import com.bralerix.menu.view.pop.popup.ItemMenuPopup;
import com.bralerix.menu.view.pop.popup.SelectorMenuPopup;
import com.bralerix.menu.view.pop.popup.SoundMenuPopup;
import com.bralerix.menu.view.pop.popup.ThemeMenuPopup;
import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.Sticker2PopupSettingActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.inputmethod.latin.KeyboardSession;
import com.bralerix.dictdownload.KeyboardLanguageManager;

import com.bralerix.menu.view.item.KeyboardMenu;
import com.bralerix.menu.view.item2.MenuCard;
import com.bralerix.menu.view.item2.SwitchMenuItem;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardMenuTest {

    /**
     * Builds the menu as MenuController does in the started keyboard and taps the auto-correction
     * card as MenuLayout does.
     */
    @Test
    public void autoCorrectionCardTurnsAutoCorrectionOff() throws Exception {
        new ImeTestSupport();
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

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the strip's menu entry, as FunctionStripTest does, and returns the menu's grid. */
    public static MenuLayout openMenu(ImeTestSupport ime) {
        if (!KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU)) {
            FunctionEntryView row = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT)
                    .getFunctionStripView().getFunEntryView();
            List<EntryModel> entries = EntryFactory.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).entryType() == EntryModel.EntryType.ENTRY_MORE_OPTION) {
                    row.getChildAt(i).performClick();
                }
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
        return find(ime.ime.getInputView(), MenuLayout.class);
    }

    /** The popup of that kind shown in the menu's pop area, or null. */
    private static PopItemHandler shownPop(MenuLayout menu, Class<?> kind) {
        ViewGroup pops = menu.getPopContainer();
        for (int i = 0; i < pops.getChildCount(); i++) {
            Object tag = pops.getChildAt(i).getTag();
            if (kind.isInstance(tag) && ((PopItemHandler) tag).isShowing()) {
                return (PopItemHandler) tag;
            }
        }
        return null;
    }

    /** Opens the menu from the keyboard and taps the card showing title through the grid's own click. */
    public static void tapCard(ImeTestSupport ime, String title) throws InterruptedException {
        RecyclerView cards = openMenu(ime).findViewById(R.id.recycler_view);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            List<String> shown = new ArrayList<>();
            texts(cards.findViewHolderForAdapterPosition(i).itemView, shown);
            if (shown.contains(title)) {
                pause();
                cards.findViewHolderForAdapterPosition(i).itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu card " + title);
    }

    /** Lets the cards' 200 ms tap window (wall clock) pass. */
    private static void pause() throws InterruptedException {
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        Thread.sleep(250);
    }

    private static String startedActivity() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens the menu from the keyboard and taps each card it shows through the grid's own click. */
    @Test
    public void eachShownMenuItemDoesItsAction() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        Context context = RuntimeEnvironment.getApplication();
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);

        MenuLayout menu = openMenu(ime);
        RecyclerView grid = menu.findViewById(R.id.recycler_view);
        int count = grid.getAdapter().getItemCount();
        assertTrue(count > 0);
        List<String> tapped = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            menu = openMenu(ime);
            grid = menu.findViewById(R.id.recycler_view);
            grid.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            if (!cell.isShown()) {
                continue;
            }
            List<String> shown = new ArrayList<>();
            texts(cell, shown);
            // Cards ignore a tap within 200 ms of the previous one.
            pause();
            boolean vibrate = settings.isVibrateOn();
            cell.performClick();
            ShadowLooper.idleMainLooper();

            Class<?> pop = null;
            if (shown.contains(context.getString(R.string.edit_tool_bar_theme))) {
                pop = ThemeMenuPopup.class;
            } else if (shown.contains(context.getString(R.string.cool_font_entry))) {
                pop = PopItemHandler.class;
            } else if (shown.contains(context.getString(R.string.menu_emoji_style))) {
                pop = GridPopupItem.class;
            } else if (shown.contains(context.getString(R.string.menu_sound))) {
                pop = SoundMenuPopup.class;
            } else if (shown.contains(context.getString(R.string.clip_board))) {
                pop = ClipboardMenuPopup.class;
            } else if (shown.contains(context.getString(R.string.edit_tool_bar_selector))) {
                pop = SelectorMenuPopup.class;
            } else if (shown.contains(context.getString(R.string.layout))) {
                pop = ItemMenuPopup.class;
            } else if (shown.contains(context.getString(R.string.customized))) {
                assertEquals(ThemeCreatorActivity.class.getName(), startedActivity());
            } else if (shown.contains(context.getString(R.string.sticker_menu_name))) {
                assertEquals(Sticker2PopupSettingActivity.class.getName(), startedActivity());
            } else if (shown.contains(context.getString(R.string.vip_square))) {
                assertEquals(com.bralerix.vip.VipSquareActivity.class.getName(), startedActivity());
            } else if (shown.contains(context.getString(R.string.menu_game))) {
                assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.EXTRA_MENU_GAMES));
                assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
            } else if (shown.contains(context.getString(R.string.like_us))) {
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals("fb", next.getData().getScheme());
            } else if (shown.contains(context.getString(R.string.subtype_locale))) {
                assertEquals(LanguageChooserActivity.class.getName(), startedActivity());
            } else if (shown.contains(context.getString(R.string.spoken_description_settings))) {
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(next.getBooleanExtra("ACTION_OPEN_DRAWER", false));
                assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
            } else if (shown.contains(context.getString(R.string.auto_correction))) {
                assertEquals(context.getString(R.string.auto_correction_threshold_mode_index_off),
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("auto_correction_threshold", null));
            } else if (shown.contains(context.getString(R.string.vibrate))) {
                assertEquals(!vibrate, settings.isVibrateOn());
            } else if (shown.contains(context.getString(R.string.edit_tool_bar_size))) {
                PopupWindow resize = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertNotNull(resize);
                assertTrue(resize.isShowing());
                assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
                resize.dismiss();
            } else {
                throw new AssertionError("shown menu item " + i + " not checked: " + shown);
            }
            if (pop != null) {
                assertNotNull("popup not shown for " + shown, shownPop(menu, pop));
                // A second tap on the card closes its popup.
                pause();
                cell.performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(null, shownPop(menu, pop));
            }
            tapped.add(shown.toString());
        }
        assertTrue(tapped.size() > 10);
    }

    /** Layout card: a language enabled after the menu was built shows, back closes, a tap switches and closes. */
    @Test
    public void layoutGridSwitchesLanguageAndClosesByBack() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        // The manager keeps the subtypes it first read; an earlier test read them with no IME listed.
        Field instance = KeyboardLanguageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        KeyboardLanguageManager languages = KeyboardLanguageManager.getInstance();
        languages.setEnabledSubtypes(Arrays.asList(languages.findSubtype("en_US")));
        String layout = RuntimeEnvironment.getApplication().getString(R.string.layout);
        for (int round = 0; round < 2; round++) {
            tapCard(ime, layout);
            MenuLayout menu = openMenu(ime);
            PopItemHandler pop = shownPop(menu, ItemMenuPopup.class);
            assertNotNull(pop);
            View root = menu.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            GridView grid = find(menu.getPopContainer(), GridView.class);
            if (round == 0) {
                assertEquals(2, grid.getCount());
                // A touch on the header's back button reaches it through the view tree.
                int[] at = new int[2];
                menu.findViewById(R.id.back_btn).getLocationInWindow(at);
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), action, at[0] + 5, at[1] + 5, 0));
                }
                ShadowLooper.idleMainLooper();
                assertFalse(pop.isShowing());
                languages.setEnabledSubtypes(Arrays.asList(
                        languages.findSubtype("en_US"), languages.findSubtype("vi")));
            } else {
                assertEquals(3, grid.getCount());
                grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
                ShadowLooper.idleMainLooper();
                assertEquals("vi", KeyboardSession.getInstance().getCurrentLocale().getLanguage());
                assertFalse(pop.isShowing());
            }
        }
        // After back has restored the header, the next open keeps the close circle at the right end.
        View close = openMenu(ime).findViewById(R.id.dismiss_btn);
        close.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        close.getRootView().layout(0, 0, 1080, 1920);
        assertEquals(((View) close.getParent()).getWidth(), close.getRight());
    }

    /** Lays the window out and taps the view with a touch through the window's view tree. */
    private static void touch(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Layout card: the one-handed choice narrows the keyboard; its panel moves it, resizes it and goes back to full width. */
    @Test
    @Config(qualifiers = "w1080dp-h1920dp") // the size touch() lays the keyboard's window out at
    public void layoutGridTurnsOnOneHandedMode() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        // The manager keeps the subtypes it first read; an earlier test read them with no IME listed.
        Field instance = KeyboardLanguageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        tapCard(ime, context.getString(R.string.layout));
        MenuLayout menu = openMenu(ime);
        PopItemHandler pop = shownPop(menu, ItemMenuPopup.class);
        assertNotNull(pop);
        GridView grid = find(menu.getPopContainer(), GridView.class);
        int last = grid.getCount() - 1;
        assertEquals(context.getString(R.string.one_handed_mode), grid.getItemAtPosition(last));
        assertFalse(KeyboardSettings.isOneHandMode());
        grid.performItemClick(grid.getChildAt(last), last, grid.getItemIdAtPosition(last));
        ShadowLooper.idleMainLooper();

        assertTrue(KeyboardSettings.isOneHandMode());
        assertFalse(pop.isShowing());
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU));
        View left = activity.findViewById(R.id.one_hand_left);
        View right = activity.findViewById(R.id.one_hand_right);
        RelativeLayout.LayoutParams container =
                (RelativeLayout.LayoutParams) KeyboardUiUtil.getKeyboardContainer().getLayoutParams();
        // the keyboard sits narrowed on the left with the panel on its right
        assertEquals(KeyboardUiUtil.getOneHandBarHeight(), container.width);
        assertTrue(container.width < 1080);
        assertTrue(container.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        touch(right.findViewById(R.id.one_hand_switch));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        assertTrue(container.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);
        assertEquals(0, container.getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        touch(left.findViewById(R.id.one_hand_size));
        PopupWindow resize = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(resize);
        assertTrue(resize.isShowing());
        // The size frame shows; dragging its top edge up makes the keyboard higher, as narrow as it was.
        ShadowLooper.idleMainLooper();
        View frame = resize.getContentView().findViewById(R.id.scale_view);
        assertTrue(frame.getHeight() > 0);
        int width = container.width;
        int height = KeyboardSettings.getKeyboardHeight(ime.ime);
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, -38, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, -38, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardSettings.getKeyboardHeight(ime.ime) > height);
        assertEquals(width, ((RelativeLayout.LayoutParams) KeyboardUiUtil.getKeyboardContainer().getLayoutParams()).width);
        resize.dismiss();
        ShadowLooper.idleMainLooper();

        touch(left.findViewById(R.id.one_hand_cancel));
        assertFalse(KeyboardSettings.isOneHandMode());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT,
                KeyboardUiUtil.getKeyboardContainer().getLayoutParams().width);
    }

    /** The Emoji style popup offers the built-in styles first; picking System makes the emoji panel draw emojis as text. */
    @Test
    public void emojiStyleGridOffersTheBuiltInStyles() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        Context context = RuntimeEnvironment.getApplication();
        tapCard(ime, context.getString(R.string.menu_emoji_style));
        GridView grid = find(openMenu(ime).getPopContainer(), GridView.class);
        assertEquals("Default", grid.getItemAtPosition(0));
        assertEquals("System", grid.getItemAtPosition(1));

        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        assertEquals("System", ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).getEmojiStyle());
        openMenu(ime).findViewById(R.id.back_btn).performClick();
        ShadowLooper.idleMainLooper();
        ime.type(Key.CODE_EMOJI);
        RecyclerView faces = EmojiPanelTest.waitForPage(
                (ViewPager) EmojiPanelTest.panel().findViewById(R.id.fun_content_view_pager), "1");
        // System emojis are drawn as text by the icon view, not as the Default style's pictures.
        assertTrue(faces.getChildAt(0) instanceof IconView);
    }

    /**
     * The menu's Sound popup offers what the Sound tab does, under its names: Sound Off, Default,
     * the built-in sounds and two installed packs by their app names. A pack's pick makes the next
     * key press play its key_default, then the other pick the other's; the check follows the pick,
     * and Sound Off turns the key sound off.
     */
    @Test
    public void soundPopupPickPlaysOnKeyPress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] packs = {"com.ikeyboard.sound.wind", "com.ikeyboard.sound.bell"};
        com.bralerix.modularization.Sound.getInstance();
        // The second pack has one more sound, so the key_default ids of the two packs differ.
        PackApkSupport.install(packs[0], PackApkSupport.build(packs[0], "wind", "raw/key_default.ogg", "OggS"));
        PackApkSupport.install(packs[1], PackApkSupport.build(packs[1], "bell",
                "raw/key_a.ogg", "OggS", "raw/key_default.ogg", "OggS"));
        String[] names = {"Wind", "Bell"};
        for (int p = 0; p < 2; p++) {
            Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packs[p])
                    .applicationInfo.nonLocalizedLabel = names[p];
        }
        try {
            for (String pack : packs) {
                new ApkMonitorReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
            }
            ImeTestSupport ime = new ImeTestSupport();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
            ShadowLooper.idleMainLooper();
            tapCard(ime, context.getString(R.string.menu_sound));
            MenuLayout menu = openMenu(ime);
            assertNotNull(shownPop(menu, SoundMenuPopup.class));
            GridView grid = find(menu.getPopContainer(), GridView.class);
            ArrayAdapter<String> items = (ArrayAdapter<String>) grid.getAdapter();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < items.getCount(); i++) {
                shown.add(items.getItem(i));
            }
            assertEquals(Arrays.asList("Wind", "Bell", "Sound Off", "Default", "Typewriter", "Bubble", "Piano", "Drum"), shown);
            int[] sounds = new int[2];
            for (int p = 0; p < 2; p++) {
                Context pack = context.createPackageContext(packs[p], 0);
                sounds[p] = pack.getResources().getIdentifier("key_default", "raw", packs[p]);
                int position = items.getPosition(names[p]);
                grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                assertEquals(position, grid.getCheckedItemPosition());
                ime.type("a");
                Field keySound = SuggestionEngine.class.getDeclaredField("keySound");
                keySound.setAccessible(true);
                Field soundPool = KeySound.class.getDeclaredField("soundPool");
                soundPool.setAccessible(true);
                SoundPool pool = (SoundPool) soundPool.get(keySound.get(SuggestionEngine.getInstance()));
                assertTrue(Shadows.shadowOf(pool).wasResourcePlayed(sounds[p]));
            }
            assertTrue(sounds[0] != sounds[1]);
            int off = items.getPosition("Sound Off");
            grid.performItemClick(null, off, grid.getItemIdAtPosition(off));
            ShadowLooper.idleMainLooper();
            assertFalse(((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).isSoundOn());
            assertEquals(off, grid.getCheckedItemPosition());
        } finally {
            // Later tests see the sound list of their own packs only.
            for (String pack : packs) {
                new ApkMonitorReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pack)));
            }
        }
    }
}

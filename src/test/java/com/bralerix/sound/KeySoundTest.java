package com.bralerix.sound;

import static com.bralerix.TestFixtures.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.SuggestionEngine;
import com.bralerix.PackApkSupport;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.model.app.Item;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.SoundTryActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.mittit.coolkeyboard.emoji.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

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

    private static final String PACK = "com.ikeyboard.sound.rain";

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The keyboard is enabled and current, as the local page asks before applying; the pages'
     * animations run on frames tied to the looper clock, paused so that idling the looper ends.
     */
    private static InputMethodManager keyboardEnabledAndCurrent(Context app) throws Exception {
        InputMethodManager manager = ImeTestSupport.keyboardEnabledAndCurrent();
        ShadowChoreographer.setPaused(true);
        return manager;
    }

    /** The local sound page's list, laid out so its rows can be tapped. */
    private static RecyclerView soundList(CategoryLocalActivity local) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = find(local.findViewById(R.id.recycler_view), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * A store sound's detail comes from the server and its download opens its pack in the store.
     * The local sound page lists the built-in sounds; applying one opens the try screen, and a key
     * press on the keyboard plays that sound's file.
     */
    @Test
    public void builtInSoundAppliedFromLocalPagePlaysOnKeyPress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager manager = keyboardEnabledAndCurrent(app);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"key\":\"rain\","
                + "\"name\":\"Rain\",\"pkg_name\":\"" + PACK + "\","
                + "\"url\":\"https://play.google.com/store/apps/details?id=" + PACK + "\"}}"));
        server.start();
        try {
            System.setProperty("app.api.url", server.url("/").toString());
            Item item = new Item();
            item.key = "rain";
            SoundDetailActivity detail = Robolectric.buildActivity(SoundDetailActivity.class,
                    com.bralerix.modularization.Sound.getInstance().newIntent(app, item, "store")).setup().get();
            long end = System.currentTimeMillis() + 30000;
            while (field(detail, "sound") == null) {
                assertTrue("sound detail fetched", System.currentTimeMillis() < end);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("/sound?key=rain", server.takeRequest().getPath());
            detail.findViewById(R.id.button_download).performClick();
            Intent store = shadowOf(detail).getNextStartedActivity();
            assertTrue(store.getDataString(), store.getDataString().contains("id=" + PACK));
        } finally {
            server.shutdown();
        }
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 3, "Local")).setup().get();
        RecyclerView list = soundList(local);
        // The built-in sounds close the list, in the order of their name array: Typewriter first.
        String[] builtIn = app.getResources().getStringArray(R.array.inner_sounds_name_list);
        assertEquals("Typewriter", builtIn[0]);
        View typewriter = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - builtIn.length);
        assertNotNull(typewriter);
        typewriter.performClick();
        Intent tryIntent = shadowOf(local).getNextStartedActivity();
        assertEquals(SoundTryActivity.class.getName(), tryIntent.getComponent().getClassName());
        Robolectric.buildActivity(SoundTryActivity.class, tryIntent).setup();

        // Robolectric's input method manager gives enabled keyboards no subtype list, which the
        // keyboard's shortcut lookup cannot take, so the keyboard starts as the typing tests do.
        shadowOf(manager).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("a");
        Object keySound = field(SuggestionEngine.getInstance(), "keySound");
        assertEquals("Typewriter", ((KeySound) keySound).name);
        SoundPool pool = (SoundPool) field(keySound, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.typewriter));
    }

    /**
     * An installed sound pack joins the local sound page when the system reports it added;
     * applying it there makes a key press play the pack's own key_default sound.
     */
    @Test
    public void installedSoundPackAppliedFromLocalPagePlaysOnKeyPress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager manager = keyboardEnabledAndCurrent(app);
        // The system reports the installed pack to the sound module's package receiver (handed
        // over directly: its registration is static and outlives each test's application).
        com.bralerix.modularization.Sound.getInstance();
        PackApkSupport.install(PACK, PackApkSupport.build(PACK, "sound", "raw/key_default.ogg", "OggS"));
        new ApkMonitorReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACK)));
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 3, "Local")).setup().get();
        RecyclerView list = soundList(local);
        // Installed packs open the list.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent tryIntent = shadowOf(local).getNextStartedActivity();
        assertEquals(SoundTryActivity.class.getName(), tryIntent.getComponent().getClassName());

        shadowOf(manager).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("a");
        KeySound keySound = (KeySound) field(SuggestionEngine.getInstance(), "keySound");
        assertEquals(PACK, keySound.name);
        // The sound is the pack's resource; the app has none of that name.
        int packSound = app.createPackageContext(PACK, 0).getResources().getIdentifier("key_default", "raw", PACK);
        assertTrue(packSound != 0);
        assertEquals(0, app.getResources().getIdentifier("key_default", "raw", app.getPackageName()));
        Field soundPool = KeySound.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        SoundPool pool = (SoundPool) soundPool.get(keySound);
        assertTrue(shadowOf(pool).wasResourcePlayed(packSound));
    }

    /**
     * A stored theme sound that the current theme cannot play falls back to "Default", and the
     * local page marks "Default" as the chosen sound, not "Sound Off".
     */
    @Test
    public void themeSoundTheThemeCannotPlayShowsAsDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        KeyboardSettings.setKeySoundName(app, "Theme.Sound");
        ShadowChoreographer.setPaused(true);
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 3, "Local")).setup().get();
        RecyclerView list = soundList(local);
        assertEquals("Default", KeyboardSettings.getKeySoundName(app, ""));
        // "Sound Off" and "Default" come just before the built-in sounds.
        int defaultPosition = list.getAdapter().getItemCount()
                - app.getResources().getStringArray(R.array.inner_sounds_name_list).length - 1;
        View soundOff = list.getLayoutManager().findViewByPosition(defaultPosition - 1);
        View sound = list.getLayoutManager().findViewByPosition(defaultPosition);
        assertEquals(View.GONE, soundOff.findViewById(com.drarino.appkit.R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, sound.findViewById(com.drarino.appkit.R.id.selected).getVisibility());
    }

    /**
     * Applying a built-in sound opens the try screen; moving its volume bar by touch sets the
     * volume at which the running keyboard's next key press plays the sound.
     */
    @Test
    public void tryScreenVolumeIsUsedByTheNextKeyPress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager manager = keyboardEnabledAndCurrent(app);
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 3, "Local")).setup().get();
        RecyclerView list = soundList(local);
        int typewriter = list.getAdapter().getItemCount() - app.getResources().getStringArray(R.array.inner_sounds_name_list).length;
        list.getLayoutManager().findViewByPosition(typewriter).performClick();
        SoundTryActivity tryScreen = Robolectric.buildActivity(SoundTryActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        shadowOf(manager).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("a");

        View root = tryScreen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        SeekBar bar = tryScreen.findViewById(R.id.sb_volume);
        float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    action, x, bar.getHeight() / 2f, 0));
        }
        assertEquals(80, bar.getProgress());
        ime.type("a");
        SoundPool pool = (SoundPool) field(field(SuggestionEngine.getInstance(), "keySound"), "soundPool");
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getResourcePlaybacks(R.raw.typewriter);
        assertEquals(2, plays.size());
        assertTrue(plays.get(0).leftVolume != 0.8f);
        assertEquals(0.8f, plays.get(1).leftVolume, 0.001f);
    }

    /** The local sound page's Sound Off, Default and built-in tiles each show an icon of its own colour. */
    @Test
    public void localSoundTilesShowDifferentIcons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 3, "Local")).setup().get();
        RecyclerView list = soundList(local);
        int tiles = app.getResources().getStringArray(R.array.inner_sounds_name_list).length + 2;
        Set<Integer> colours = new HashSet<>();
        for (int i = list.getAdapter().getItemCount() - tiles; i < list.getAdapter().getItemCount(); i++) {
            ImageView icon = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.image_view);
            colours.add(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(16, 16));
        }
        assertEquals(tiles, colours.size());
    }
}

package com.bralerix.inputmethod.keyboard.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;
import com.bralerix.util2.PrefUtils;
import com.bralerix.vip.VipSquareActivity;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The floating and popup modules, each shown from the keyboard as the program shows it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPopupsTest {
    private final MockWebServer server = new MockWebServer();
    private ImeTestSupport ime;

    @Before
    public void setUp() throws Exception {
        // The emoji panel draws with the system emoji font; the settings service, kept across
        // the tests of this class, reads the style once.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "list_emoji_style1", "System");
        // The seasonal features are switched on from the remote config.
        server.enqueue(new MockResponse().setBody(
                "{\"configs\": {\"image_rain\": \"1\", \"menu_santa\": \"1\"}}"));
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        RemoteConfig.getInstance().fetch();
        waitFor(() -> "1".equals(RemoteConfig.getInstance().getString("menu_santa", "0")));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }

    private void startKeyboard() throws Exception {
        ime = new ImeTestSupport();
        // The input view is held by an activity window here, as the keyboard's window holds it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View moduleView(ModuleType type) {
        Module module = KeyboardUiUtil.getModule(type);
        assertNotNull(type + " not created", module);
        return module.view;
    }

    private static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void typingAChristmasWordDropsTheGift() throws Exception {
        startKeyboard();
        ime.type("Merry christmas");
        waitFor(() -> KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_GIFT));
        ViewGroup gifts = moduleView(ModuleType.FLOAT_GIFT).findViewById(R.id.gift_view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(gifts.getChildCount() > 0);
        // Once every gift has fallen and faded the rain puts itself away.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_GIFT));
    }

    @Test
    public void menuShowsSantaAndTappingHimOpensTheChristmasPage() throws Exception {
        startKeyboard();
        KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_MENU);
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_SANTA_CLAUS));
        moduleView(ModuleType.POPUP_SANTA_CLAUS).findViewById(R.id.iv_santa_claus).performClick();
        Intent started = nextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("keyboard_christmas", started.getStringExtra(NavigationActivity.EXTRA_SOURCE));
    }

    @Test
    public void hdEmojiTipShowsOnceOnTheEmojiTabAndATapClosesIt() throws Exception {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "984984841564", true);
        startKeyboard();
        ime.type(Key.CODE_EMOJI);
        waitFor(() -> KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP));
        assertFalse(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), "984984841564", true));
        moduleView(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP));
    }

    @Test
    public void vipExpiredTipOpensTheVipPageOfItsSource() throws Exception {
        startKeyboard();
        // As the theme menu opens it for a theme that needs VIP.
        Intent intent = new Intent();
        intent.putExtra("KEY_VIP_EXPIRED_SOURCE", "keyboard_theme");
        KeyboardUiUtil.openModule(ModuleType.FLOAT_VIP_EXPIRED, intent);
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_VIP_EXPIRED));
        moduleView(ModuleType.FLOAT_VIP_EXPIRED).findViewById(R.id.tv_vip_expired).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = nextStartedActivity();
        assertEquals(VipSquareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Keyboard_Theme_VIP_Expired", started.getStringExtra("PAGE_SOURCE"));
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_VIP_EXPIRED));
    }

    @Test
    public void vipExpiredBarOpensTheVipPageAndCloses() throws Exception {
        startKeyboard();
        KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_VIP_EXPIRED);
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.EXTRA_VIP_EXPIRED));
        View bar = moduleView(ModuleType.EXTRA_VIP_EXPIRED);
        bar.findViewById(R.id.ll_extra_vip_expired_check_now).performClick();
        Intent started = nextStartedActivity();
        assertEquals(VipSquareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Keyboard_Extra_VIP_Expired", started.getStringExtra("PAGE_SOURCE"));
        bar.findViewById(R.id.iv_extra_vip_expired_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.EXTRA_VIP_EXPIRED));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void pumpkinMessageDropsPumpkinsThatFallAndThenClose() throws Exception {
        startKeyboard();
        // The input helper's UI handler shows the pumpkin fall on its SHOW_PUMPKIN_FALL message.
        Handler ui = (Handler) field(field(InputManager.getInstance(), "session"), "uiHandler");
        ui.sendEmptyMessage(2017);
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_PUMPKIN_FALL));
        ViewGroup pumpkins = moduleView(ModuleType.FLOAT_PUMPKIN_FALL).findViewById(R.id.collision_view);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(pumpkins.getChildCount() > 0);
        View first = pumpkins.getChildAt(0);
        float top = first.getY();
        // The fall is stepped from the view's onDraw; Robolectric does not draw the window, so the
        // test draws the frames the screen would.
        Canvas screen = new Canvas(Bitmap.createBitmap(
                pumpkins.getWidth(), pumpkins.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            pumpkins.draw(screen);
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
        assertTrue(first.getY() > top);
        // All twenty are spawned, then taken away one by one, and the fall puts itself away.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, pumpkins.getChildCount());
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.FLOAT_PUMPKIN_FALL));
    }

    /** Pumpkins that the physics world still holds: its bodies less the four walls. */
    private static int pumpkinBodies(View pumpkins) throws Exception {
        return ((org.jbox2d.dynamics.World) field(field(pumpkins, "world"), "world")).getBodyCount() - 4;
    }

    @Test
    public void pumpkinsKeepOneBodyEachWhenResizedAndNoneOnceClosedMidway() throws Exception {
        startKeyboard();
        Handler ui = (Handler) field(field(InputManager.getInstance(), "session"), "uiHandler");
        ui.sendEmptyMessage(2017);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewGroup pumpkins = moduleView(ModuleType.FLOAT_PUMPKIN_FALL).findViewById(R.id.collision_view);
        assertTrue(pumpkins.getChildCount() > 0);
        // The keyboard's size changes with pumpkins on screen.
        pumpkins.layout(0, 0, pumpkins.getWidth() / 2, pumpkins.getHeight());
        assertEquals(pumpkins.getChildCount(), pumpkinBodies(pumpkins));
        // The fall is closed while the pumpkins are being taken away.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        KeyboardUiUtil.dismissModule(ModuleType.FLOAT_PUMPKIN_FALL);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pumpkinBodies(pumpkins));
    }

    @Test
    public void privacyPolicyYesStoresItsAnswerAndNoOnlyCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startKeyboard();
        KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_POLICY);
        ShadowLooper.idleMainLooper();
        assertTrue(moduleView(ModuleType.POPUP_POLICY).isShown());
        moduleView(ModuleType.POPUP_POLICY).findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_POLICY));
        assertFalse(PrefUtils.getBoolean(app, "privacy_has_show", false));
        KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_POLICY);
        ShadowLooper.idleMainLooper();
        moduleView(ModuleType.POPUP_POLICY).findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_POLICY));
        assertTrue(PrefUtils.getBoolean(app, "privacy_has_show", false));
    }
}

package com.bralerix.keyboardtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.PackApkSupport;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.receiver.ThemeEmojiSoundAPKEnableReceiver;
import com.bralerix.service.PackThemeDownloadService;
import com.mittit.coolkeyboard.emoji.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {
    private static final String PKG = "com.kikatech.keyboard.theme.test";

    /** A theme APK with the resource names AttrResourceMap maps to. */
    private static File buildThemeApk(String name, String... files) throws Exception {
        return PackApkSupport.build(PKG, name, files);
    }

    private static String colors(String... nameValue) {
        StringBuilder xml = new StringBuilder("<resources>");
        for (int i = 0; i < nameValue.length; i += 2) {
            xml.append("<color name=\"").append(nameValue[i]).append("\">").append(nameValue[i + 1])
                    .append("</color>");
        }
        return xml.append("</resources>").toString();
    }

    private static void install(File apk) throws Exception {
        PackApkSupport.install(PKG, apk);
    }

    private static void assertPackKeyBackground(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    @Test
    public void downloadedThemePackIsInstalledAndApplied() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        KeyboardView before = KeyboardUiUtil.getKeyboardView();
        // An online theme is taken only with a keyboard background (or delete/return icons).
        File apk = buildThemeApk("pack", "values/colors.xml", colors("key_text_color", "#ff123456"),
                "drawable/keyboard_background.png", "", "drawable/btn_keyboard_key.png", "");
        // The pack is a zip holding the theme's APK.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("theme.apk"));
            out.write(Files.readAllBytes(apk.toPath()));
            out.closeEntry();
        }
        ThemeManager manager = ThemeManager.getInstance();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
            server.start();
            Intent start = new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD_START");
            start.putExtra("url", server.url("/packs/test.zip").toString());
            start.putExtra("package_name", PKG);
            Robolectric.buildService(PackThemeDownloadService.class, start).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 10000;
            while (manager.getOnlineTheme(PKG) == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
        // As the theme detail screen's apply button does.
        ThemeResources pack = manager.getOnlineTheme(PKG);
        assertNotNull(pack);
        manager.applyTheme(pack, false);
        ShadowLooper.idleMainLooper();

        assertSame(pack, manager.getTheme());
        KeyboardView after = KeyboardUiUtil.getKeyboardView();
        assertNotSame(before, after);
        assertEquals(0xff123456, after.getKeyParams().textColor);
        assertPackKeyBackground(manager.getDrawableByName("keyBackground"));
        ime.type("ok");
        assertEquals("ok", ime.text());
    }

    /** The pack as the partner app has it downloaded: a zip holding the theme's APK. */
    private static byte[] packZip(String pkg, String keyTextColor) throws Exception {
        File apk = PackApkSupport.build(pkg, pkg, "values/colors.xml", colors("key_text_color", keyTextColor),
                "drawable/keyboard_background.png", "");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("theme.apk"));
            out.write(Files.readAllBytes(apk.toPath()));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    /**
     * The partner app has two packs downloaded, then applies one as a pack theme and the other as
     * an online theme: each in turn becomes the keyboard's theme.
     */
    @Test
    public void partnerAppliesDownloadedPackAndOnlineThemes() throws Exception {
        new ImeTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        ThemeManager manager = ThemeManager.getInstance();
        String[] pkgs = {PKG + ".pack", PKG + ".online"};
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(packZip(pkgs[0], "#ff111111"))));
            server.enqueue(new MockResponse().setBody(new Buffer().write(packZip(pkgs[1], "#ff222222"))));
            server.start();
            for (String pkg : pkgs) {
                app.sendBroadcast(new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD")
                        .putExtra("url", server.url("/packs/" + pkg + ".zip").toString())
                        .putExtra("theme_package_name", pkg));
                ShadowLooper.idleMainLooper();
                Robolectric.buildService(PackThemeDownloadService.class,
                        shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
                long end = System.currentTimeMillis() + 10000;
                while (manager.getOnlineTheme(pkg) == null && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
            }
        }
        String[] types = {"pack-theme", "online-theme"};
        int[] colors = {0xff111111, 0xff222222};
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("com.kikatech.keyboard.action.THEME_APPLY")
                    .putExtra("package_name", "com.example.maui").putExtra("theme_package_name", pkgs[i])
                    .putExtra("theme_name", "Pack").putExtra("theme_type", types[i]));
            ShadowLooper.idleMainLooper();
            assertSame(manager.getOnlineTheme(pkgs[i]), manager.getTheme());
            assertEquals(colors[i], KeyboardUiUtil.getKeyboardView().getKeyParams().textColor);
        }
    }

    @Test
    public void installedThemeApkIsEnabledAndApplied() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        install(buildThemeApk("apk", "values/colors.xml", colors("key_text_color", "#ff654321"),
                "drawable/btn_keyboard_key.png", ""));
        // What the theme APK sends when the user taps "apply" in it.
        Intent enable = new Intent();
        enable.putExtra("themename", "Test");
        enable.putExtra("themepackname", PKG);
        new ThemeEmojiSoundAPKEnableReceiver().onReceive(RuntimeEnvironment.getApplication(), enable);
        ShadowLooper.idleMainLooper();

        ThemeManager manager = ThemeManager.getInstance();
        assertEquals(2, manager.getCurrentThemeType());
        assertEquals(PKG, manager.getTheme().getThemeKey());
        assertEquals(0xff654321, KeyboardUiUtil.getKeyboardView().getKeyParams().textColor);
        assertPackKeyBackground(manager.getDrawableByName("keyBackground"));
        ime.type("ok");
        assertEquals("ok", ime.text());
    }

    @Test
    public void themeConfigFallbackAndWhichThemeWins() throws Exception {
        new ImeTestSupport();
        Context app = RuntimeEnvironment.getApplication();
        // Two variants: resource names end in the variant, the last default entry is the one applied.
        install(buildThemeApk("variants",
                "values/colors.xml", colors("key_text_color", "#ff111111", "key_text_color_b", "#ff222222"),
                "raw/theme_config.json", "[{\"packageName\":\"\",\"themeId\":\"t1\",\"isDefault\":true},"
                        + "{\"packageName\":\"_b\",\"themeId\":\"t2\",\"isDefault\":true}]"));
        Context themeContext = app.createPackageContext(PKG, Context.CONTEXT_IGNORE_SECURITY);
        ThemeManager manager = ThemeManager.getInstance();
        InstalledApkTheme variant = manager.loadInstalledThemes(themeContext).second;
        assertEquals(PKG + "_b", variant.getThemeKey());
        assertEquals("t2", variant.getThemeId());
        manager.applyTheme(variant, false);
        ShadowLooper.idleMainLooper();
        assertEquals(0xff222222, manager.getIntOrDefault("keyTextColor", Color.WHITE));

        // Fallback: a mapped color the theme lacks gives the caller's default; a mapped drawable
        // it lacks, and any unmapped attribute, come from the built-in GORGEOUS config.
        assertEquals(Color.GRAY, manager.getIntOrDefault("keyHintLetterColor", Color.GRAY));
        BaseKeyboardTheme config = manager.getCachedTheme(R.style.KeyboardTheme_GORGEOUS);
        assertSame(config.getDrawableByName("keyboardBackground"), manager.getDrawableByName("keyboardBackground"));
        assertNotNull(manager.getDrawableByName("keyboardBackground"));
        assertEquals(config.getInt("functionalTextColor"), manager.getIntOrDefault("functionalTextColor", 7));

        // On a restart the saved package, variant and id rebuild the same theme; anonymous mode
        // wins over it without replacing the saved choice.
        manager.reloadTheme(app);
        assertEquals(PKG + "_b", manager.getTheme().getThemeKey());
        assertEquals("t2", ((InstalledApkTheme) manager.getTheme()).getThemeId());
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        settings.setAnonymousMode(true);
        manager.reloadTheme(app);
        assertTrue(manager.isAnonymousTheme(manager.getTheme()));
        settings.setAnonymousMode(false);
        manager.reloadTheme(app);
        assertEquals(PKG + "_b", manager.getTheme().getThemeKey());
    }

    /**
     * The system's broadcasts of an installed, then removed, theme pack reach the theme package
     * list. The first test of its class (JUnit orders by name hash): the app's start registers the
     * package receiver once a process, with the first test's application.
     */
    @Test
    public void themePackAddedAndRemovedBroadcastsAreTracked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install(buildThemeApk("tracked", "values/colors.xml", colors("key_text_color", "#ff654321")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        ShadowLooper.idleMainLooper();
        assertTrue(ThemePackageManager.getInstance().getPackageNames().contains(PKG));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        ShadowLooper.idleMainLooper();
        assertFalse(ThemePackageManager.getInstance().getPackageNames().contains(PKG));
    }
}

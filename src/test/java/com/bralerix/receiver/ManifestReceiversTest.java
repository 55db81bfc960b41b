package com.bralerix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import android.app.Notification;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.bralerix.manager.TaskExecutor;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import com.bralerix.download.UpdateChecker;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.app.UpdateInfo;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.service.Sticker2Service;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.PrefUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/** Each receiver of the manifest, reached by the broadcast the manifest routes to it. */
@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Installs a package whose launcher activity is pkg/.Main. */
    private void installLauncherApp(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void mauiActionsStartTheirServicesAndEnterMauiMode() throws Exception {
        send(new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD")
                .putExtra("url", "http://127.0.0.1/pack.zip")
                .putExtra("theme_package_name", "com.example.pack"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(PackThemeDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pack.zip", download.getStringExtra("url"));
        assertEquals("com.example.pack", download.getStringExtra("package_name"));

        installLauncherApp("com.example.maui");
        send(new Intent("com.kikatech.keyboard.action.MAUI_OPEN").putExtra("package_name", "com.example.maui"));
        assertEquals("com.example.maui", MauiManager.getInstance().packageName);
        assertEquals("com.example.maui.Main", MauiManager.getInstance().activityName);
        assertEquals(Sticker2Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        send(new Intent("com.kikatech.keyboard.action.THEME_APPLY").putExtra("package_name", "com.example.maui")
                .putExtra("theme_package_name", "com.example.theme").putExtra("theme_name", "Blue")
                .putExtra("theme_type", "custom-theme"));
        assertEquals("com.example.theme", PrefUtils.getString(app, "maui_theme_package_name", null));
        assertEquals("Blue", PrefUtils.getString(app, "maui_theme_name", null));
    }

    /** The partner app's promotion provider: counts its queries. */
    public static class PromotionProvider extends ContentProvider {
        static final AtomicInteger queries = new AtomicInteger();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries.incrementAndGet();
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "url"});
            cursor.addRow(new Object[]{"Partner", "https://partner.example/promo"});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Holds both TaskExecutor threads at once, so every task queued before has run. */
    private static void drainTaskExecutor() throws Exception {
        CyclicBarrier barrier = new CyclicBarrier(2);
        CountDownLatch done = new CountDownLatch(2);
        Runnable hold = () -> {
            try {
                barrier.await(20, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
            done.countDown();
        };
        TaskExecutor.getExecutor().execute(hold);
        TaskExecutor.getExecutor().execute(hold);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Entering MAUI mode reads the partner's promotion for the strip's link, at most once a day. */
    @Test
    public void mauiPromotionIsReadAtMostOnceADay() throws Exception {
        installLauncherApp("com.example.maui");
        Robolectric.buildContentProvider(PromotionProvider.class).create("com.example.maui.provider.info");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        send(new Intent("com.kikatech.keyboard.action.MAUI_OPEN").putExtra("package_name", "com.example.maui"));
        for (int i = 0; i < 1000 && MauiManager.getInstance().getPromotion() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("https://partner.example/promo", MauiManager.getInstance().getPromotion().url);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        send(new Intent("com.kikatech.keyboard.action.MAUI_OPEN").putExtra("package_name", "com.example.maui"));
        drainTaskExecutor();
        assertEquals(1, PromotionProvider.queries.get());

        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        send(new Intent("com.kikatech.keyboard.action.MAUI_OPEN").putExtra("package_name", "com.example.maui"));
        drainTaskExecutor();
        assertEquals(2, PromotionProvider.queries.get());
    }

    @Test
    public void emojiFontSettingSwitchesToSystemEmoji() {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        settings.setEmojiStyle("Default");
        send(new Intent("android.intent.qisi.action.EMOJI_FONT_SETTING"));
        assertEquals("System", settings.getEmojiStyle());
    }

    @Test
    public void statusNotificationTapOpensTheInstalledPackage() {
        installLauncherApp("com.example.installed");
        send(new Intent(app, StatusPendingIntentReceiver.class).putExtra("extra_pkg_name", "com.example.installed"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.installed.Main", started.getComponent().getClassName());

        send(new Intent(app, StatusPendingIntentReceiver.class).putExtra("extra_pkg_name", "com.example.absent"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.absent",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bootAndUnlockPostTheSetupReminderOncePerFiveDays() {
        // Local time at noon, within the push hours 9 to 22.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // The last reminder went out six days ago.
        PrefUtils.putLong(app, "app_last_used_time", System.currentTimeMillis() - 6 * 86400000L);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(shadowOf(nm).getNotification(0));

        // Just reminded: an unlock right after does not remind again.
        nm.cancelAll();
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, shadowOf(nm).size());

        PrefUtils.putLong(app, "app_last_used_time", System.currentTimeMillis() - 5 * 86400000L - 60000L);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(shadowOf(nm).getNotification(0) != null);
    }

    /**
     * From a fresh install's first open of the main screen, a reminder goes out 5 days on; after
     * two unclicked ones no more, until one is tapped. The reminders read System.currentTimeMillis,
     * which Robolectric's clock answers in the instrumented package.
     */
    @Test
    @Config(instrumentedPackages = "com.bralerix.util.")
    public void remindersCountFromTheFirstOpenAndATapAllowsMore() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, shadowOf(nm).size());

        for (int i = 0; i < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofDays(5));
            nm.cancelAll();
            send(new Intent(Intent.ACTION_USER_PRESENT));
            assertEquals(1, shadowOf(nm).size());
        }
        Notification second = shadowOf(nm).getNotification(0);
        // Two reminders unclicked: no third.
        ShadowSystemClock.advanceBy(Duration.ofDays(5));
        nm.cancelAll();
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, shadowOf(nm).size());

        // The reminder's tap opens the main screen with the intent it carries.
        Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(second.contentIntent).getSavedIntent()).setup();
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void installReferrerIsKeptAndMarksAThemeInstall() {
        String referrer = "utm_source%3Demojitheme%26utm_medium%3Dstore%26utm_content%3Dcom.example.theme";
        send(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        assertEquals(referrer, PrefUtils.getString(app, "datacollect_referrer", null));
        assertEquals("emojitheme", PrefUtils.getString(app, "pref_utm_source", null));
        assertEquals("com.example.theme", PrefUtils.getString(app, "utm_content", null));
        assertTrue(PrefUtils.getBoolean(app, "pref_is_from_theme", false));
    }

    /**
     * The first test of its class (JUnit orders by name hash): the app's start registers the
     * package receiver once a process, with the first test's application.
     */
    @Test
    public void soundPackInstallAndRemovalReachTheSoundList() {
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.sound.rain")));
        assertEquals("com.ikeyboard.sound.rain", SoundManager.getInstance().getSounds().get(0).pkgName);
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ikeyboard.sound.rain")));
        assertTrue(SoundManager.getInstance().getSounds().isEmpty());
    }

    @Test
    public void failedUpdateDownloadNotificationTapChecksAndDownloadsAgain() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            String apkUrl = server.url("/apk/app-2.apk").toString();
            System.setProperty("app.api.url", server.url("/v1/").toString());
            UpdateInfo info = new UpdateInfo();
            info.versionCode = 2;
            info.downloadUrl = apkUrl;
            // The first try and its three retries fail.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setResponseCode(500));
            }
            UpdateChecker.getInstance().startDownload(app, info);
            long end = System.currentTimeMillis() + 30000;
            while (shadowOf(nm).getNotification(-111111) == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            Notification failed = shadowOf(nm).getNotification(-111111);
            assertNotNull(failed);

            server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"version_code\":2,"
                    + "\"download_url\":\"" + apkUrl + "\"}}"));
            server.enqueue(new MockResponse().setBody("PK-new-version"));
            // The check downloads by itself only on Wi-Fi.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            failed.contentIntent.send();
            File apk = new File(FileUtils.getFilePath(app, "update_apk"));
            end = System.currentTimeMillis() + 30000;
            while (!apk.isFile() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals("PK-new-version", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            assertEquals(6, server.getRequestCount());
        }
    }
}

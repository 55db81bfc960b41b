package com.bralerix.ikeyboarduirestruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.request.RequestConfig;
import com.google.android.material.tabs.TabLayout;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NavigationPagesTest {

    private final MockWebServer server = new MockWebServer();
    private String oldBase;

    @After
    public void tearDown() throws Exception {
        if (oldBase != null) System.setProperty("app.api.url", oldBase);
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }

    /**
     * Opened from the keyboard's theme entry: the theme page asks for page 1 (50 a page), leaves
     * out themes already on the device, and scrolling to the end asks for page 2 and appends it.
     */
    @Test
    public void themePageListsStoreThemesAndLoadsNextPageAtTheEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.theme.installed");
        // More than a screen holds, so the list scrolls.
        server.enqueue(new MockResponse().setBody(themes("a", "b", "installed", "c", "d", "e", "f",
                "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t")));
        server.enqueue(new MockResponse().setBody(themes("u", "v")));
        server.start();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.newIntent(app, "keyboard_theme_shortcut")).setup().get();

        assertEquals("/theme/list?page_size=50&page=1&key=hzW31OrYPx",
                server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecyclerView list = activity.findViewById(R.id.rv_content_themes);
        waitForCount(list, 20);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        RecordedRequest next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("/theme/list?page_size=50&page=2&key=hzW31OrYPx", next.getPath());
        waitForCount(list, 22);
    }

    /**
     * The sticker page lists the groups saved on the device, without the extra group "145" while
     * it may not be shown; the emoji page lists the emoji packages found that are still installed.
     */
    @Test
    public void localPagesListWhatIsOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".sticker2_local_info"))) {
            out.write(("[{\"key\":\"s1\",\"name\":\"Cats\"},{\"key\":\"145\",\"name\":\"Extra\"},"
                    + "{\"key\":\"s2\",\"name\":\"Dogs\"}]").getBytes("UTF-8"));
        }
        install(app, "com.emoji.installed");
        EmojiPackageManager.getInstance().addPackage("com.emoji.installed");
        EmojiPackageManager.getInstance().addPackage("com.emoji.removed");

        ListView stickers = (ListView) openPage(app, "sticker");
        assertEquals(2, stickers.getAdapter().getCount());
        assertEquals("Cats", stickers.getAdapter().getItem(0));
        assertEquals("Dogs", stickers.getAdapter().getItem(1));

        ListView emojis = (ListView) openPage(app, "emoji");
        assertEquals(1, emojis.getAdapter().getCount());
        assertEquals("com.emoji.installed", emojis.getAdapter().getItem(0));
    }

    /**
     * With the tab interstitial on every second click (remote t_c_i 1), the second click on the
     * main screen's tabs asks the ads service for it.
     */
    @Test
    public void tabClicksAskForTheTabInterstitial() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("{\"configs\":{\"t_c_i\":\"1\"}}"));
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        RemoteConfig.getInstance().fetch();
        for (int i = 0; i < 400 && !"1".equals(RemoteConfig.getInstance().getString("t_c_i", "0")); i++) {
            Thread.sleep(50);
        }
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_tab);

        tabs.getTabAt(1).getCustomView().findViewById(android.R.id.text1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, tabAdRequests());
        tabs.getTabAt(2).getCustomView().findViewById(android.R.id.text1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabAdRequests());
        assertTrue(tabs.getTabAt(2).isSelected());
    }

    /** The app's event log lines of interstitial requests for the "tab" placement. */
    private static int tabAdRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            if (item.msg.startsWith("tab/ad_request/")) {
                n++;
            }
        }
        return n;
    }

    /** Opens the screen as a push message for the page does and returns the page's view. */
    private static View openPage(Context app, String page) {
        Intent intent = NavigationActivity.createIntent(app, "push_notif");
        intent.putExtra("currentFragment", page);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content).getView();
    }

    private static void install(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String themes(String... names) {
        StringBuilder sb = new StringBuilder("{\"errorCode\":0,\"data\":{\"themes\":[");
        for (int i = 0; i < names.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"key\":\"").append(names[i]).append("\",\"name\":\"")
                    .append(names[i]).append("\",\"pkg_name\":\"com.theme.").append(names[i]).append("\"}");
        }
        return sb.append("]}}").toString();
    }

    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }
}

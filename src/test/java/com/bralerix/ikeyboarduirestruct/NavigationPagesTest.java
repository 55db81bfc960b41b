package com.bralerix.ikeyboarduirestruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.ui.ThemeDetailActivity;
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
     * From the launcher the Theme page lists the server's home (home/page) through
     * LayoutItemAdapter: a section title and its themes; a tap on a theme opens its detail, which
     * fetches that theme.
     */
    @Test
    public void themePageListsTheHomeAndATapOpensTheThemeDetail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"layout_list\":[{\"type\":4,"
                + "\"title\":\"New\",\"items\":[" + item("a") + "," + item("b") + "]}]}}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());

        NavigationActivity activity = launch(app);
        assertEquals("/home/page", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecyclerView list = homeList(activity);
        waitForCount(list, 3);
        assertTrue(hasText(list.findViewHolderForAdapterPosition(0).itemView, "New"));
        View theme = list.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(hasText(theme, "b"));

        theme.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup();
        assertEquals("/theme?key=b", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    /** With the server out of reach, the Theme page shows the bundled home (error/Pro/home.json). */
    @Test
    public void themePageShowsTheBundledHomeWhenTheServerFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.start();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());
        server.shutdown();

        RecyclerView list = homeList(launch(app));
        waitForCount(list, 2);
        assertTrue(hasText(list.findViewHolderForAdapterPosition(1).itemView, "Blue"));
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

    private static NavigationActivity launch(Context app) {
        return Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** The list of the page shown below the tabs. */
    private static RecyclerView homeList(NavigationActivity activity) {
        ShadowLooper.idleMainLooper();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content).getView();
        return (RecyclerView) find(page, RecyclerView.class, null);
    }

    private static boolean hasText(View view, String text) {
        return find(view, TextView.class, text) != null;
    }

    /** The first view of that class (with that text, when given) in view's tree. */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String item(String key) {
        return "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"url\":\"app://store/themes/" + key
                + "\",\"pkg_name\":\"com.theme." + key + "\"}";
    }

    private static void install(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }
}

package com.bralerix.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralerix.manager.AdManager;
import com.bralerix.manager.TabAdManager;
import com.kikatech.config.RemoteConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tab interstitial: the remote setting t_c_i turns the placement off (0) or shows an ad on
 * every (t_c_i + 1)-th tab click. The ads stand-in answers "no fill", so no ad is shown and the
 * next qualifying click asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {
    private static final String TAB_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }

    /** The app's event log lines for the "tab" placement, e.g. "tab/ad_request/tech ...". */
    private static List<String> tabEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            if (item.msg.startsWith("tab/")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static int count(List<String> events, String prefix) {
        int n = 0;
        for (String e : events) {
            if (e.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private static void clickTabs(int clicks) {
        for (int i = 0; i < clicks; i++) {
            TabAdManager.getInstance().onTabClicked();
            ShadowLooper.idleMainLooper();
        }
    }

    /** A new process: the manager reads the placement setting when it is first made. */
    private static void newProcessManager() throws Exception {
        Field instance = TabAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void placementSettingDecidesWhetherTheAdsServiceIsAsked() throws Exception {
        RuntimeEnvironment.getApplication();
        assertFalse(AdManager.getInstance().isPurchaseCheckPassed());

        // No setting fetched: the placement is off and tab clicks never ask for an ad.
        clickTabs(6);
        assertTrue(tabEvents().toString(), tabEvents().isEmpty());

        // The server turns the placement on with frequency 2: every third click asks.
        server.enqueue(new MockResponse().setBody("{\"configs\":{\"t_c_i\":\"2\"}}"));
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        RemoteConfig.getInstance().fetch();
        long end = System.currentTimeMillis() + 20000;
        while (!"2".equals(RemoteConfig.getInstance().getString("t_c_i", "0"))) {
            assertTrue("config not fetched", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        newProcessManager();

        clickTabs(2);
        assertTrue(tabEvents().toString(), tabEvents().isEmpty());
        clickTabs(1);
        List<String> events = tabEvents();
        assertEquals(events.toString(), 1, count(events, "tab/ad_request/tech"));
        // Without a fill the failure is logged and no ad is held to show.
        assertEquals(events.toString(), 1, count(events, "tab/ad_failed/tech"));
        assertEquals(0, AdManager.getInstance().getInterstitialCount(TAB_UNIT));

        // After no fill the next qualifying click asks again, and the ones between do not.
        clickTabs(2);
        assertEquals(1, count(tabEvents(), "tab/ad_request/tech"));
        clickTabs(1);
        assertEquals(2, count(tabEvents(), "tab/ad_request/tech"));
        assertEquals(2, count(tabEvents(), "tab/ad_failed/tech"));
    }
}

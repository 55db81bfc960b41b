package com.bralerix.inputmethod.keyboard.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.bralerix.TestFixtures;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.PushMsgConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.opportunity.OpportunityFeatureManager;
import com.kikatech.config.RemoteConfig;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndConfigTest {
    private static MockWebServer configServer;

    /** The remote config server, at the address the app reads when it starts. */
    @BeforeClass
    public static void serveConfig() throws Exception {
        configServer = TestFixtures.serveConfig("{\"configs\":{\"k_t_m_c_a_interval\":\"2\"}}");
    }

    @AfterClass
    public static void stopConfigServer() throws Exception {
        TestFixtures.stopConfig(configServer);
    }

    /**
     * The config fetched at the app's start sets how often the menu's feature animation shows:
     * at every menu update ("2"), where the built-in "0" shows it every other time.
     */
    @Test
    public void configFetchedAtTheStartSetsHowOftenTheMenuFeatureShows() throws Exception {
        ShadowLooper.idleMainLooper();
        TestFixtures.await(() -> "2".equals(RemoteConfig.getInstance().getString("k_t_m_c_a_interval", "0")));
        // As the menu's animated item asks at each update, then advances.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            shown.append(OpportunityFeatureManager.getInstance().isEnabled() ? '1' : '0');
            OpportunityFeatureManager.getInstance().update();
        }
        assertEquals("1111", shown.toString());
    }

    @Test
    public void appConfigIsStoredAndReadBack() {
        // Config cache: a server answer is stored, and a new cache loads it from storage.
        AppConfigCache.instance = null;
        AppConfig config = new AppConfig();
        config.pushMsgConfig = new PushMsgConfig();
        config.pushMsgConfig.fetchInterval = 60000;
        config.pushMsgConfig.pullStrategyLocales = "en_US,fr_FR";
        ResultData<AppConfig> body = new ResultData<>();
        body.data = config;
        AppConfigCache.getInstance().onResponse(null, Response.success(body));

        AppConfigCache.instance = null;
        AppConfig reloaded = AppConfigCache.getInstance().getConfig();
        assertNotSame(config, reloaded);
        assertEquals(60000, reloaded.pushMsgConfig.fetchInterval);
        assertEquals("en_US,fr_FR", reloaded.pushMsgConfig.getPullStrategyLocales());
        assertTrue(reloaded.pushMsgConfig.isValidConfig());
        assertFalse(reloaded.pushMsgConfig.shouldGcmUserFetch);
    }
}

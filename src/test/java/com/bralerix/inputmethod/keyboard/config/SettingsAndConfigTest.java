package com.bralerix.inputmethod.keyboard.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.PushMsgConfig;
import com.bralerix.model.app.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndConfigTest {

    @Test
    public void settingsAndAppConfigAreStoredAndReadBack() {
        // Settings: written through the service's preferences, read back once the caches are cleared.
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        for (boolean on : new boolean[] {false, true}) {
            settings.setSoundOn(on);
            settings.setAutoCapEnabled(!on);
            settings.resetAll();
            assertEquals(on, settings.isSoundOn());
            assertEquals(!on, settings.isAutoCapEnabled());
        }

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

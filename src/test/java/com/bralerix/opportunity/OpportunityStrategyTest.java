package com.bralerix.opportunity;

import static org.junit.Assert.assertEquals;

import com.kikatech.config.ConfigStore;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote value "k_t_m_c_a_interval" picks how often the menu's feature animation shows. */
@RunWith(RobolectricTestRunner.class)
public class OpportunityStrategyTest {

    private static void setRemote(String value) throws Exception {
        // As a fetched config stores it.
        Method putAll = ConfigStore.class.getDeclaredMethod("putAll", java.util.Map.class);
        putAll.setAccessible(true);
        putAll.invoke(ConfigStore.getInstance(), Collections.singletonMap("k_t_m_c_a_interval", value));
    }

    /** Shown (1) or not (0) at each menu update, as AnimatedMenuItem asks and then advances. */
    private static String shows(int updates) {
        OpportunityFeatureManager manager = OpportunityFeatureManager.getInstance();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < updates; i++) {
            seen.append(manager.isEnabled() ? '1' : '0');
            manager.update();
        }
        return seen.toString();
    }

    @Test
    public void intervalSettingPicksHowOftenTheFeatureShows() throws Exception {
        setRemote("1");
        assertEquals("1001001", shows(7));   // two times hidden after each show
        setRemote("2");
        assertEquals("1111", shows(4));      // always
        setRemote("0");
        assertEquals("10101", shows(5));     // every other time
        // Switching away and back starts a fresh cycle: the old counter was cleared.
        setRemote("1");
        assertEquals("10", shows(2));
        setRemote("0");
        assertEquals("1010", shows(4));
        setRemote("unknown");
        assertEquals("1010", shows(4));      // unknown values count as "0"
    }
}

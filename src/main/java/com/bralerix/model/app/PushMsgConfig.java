/*
 * Timing and locale settings for fetching push messages. A zero interval or an empty locale means
 * the getters fall back to the class defaults.
 */
package com.bralerix.model.app;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PushMsgConfig implements Config {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    public static final long DEFAULT_FETCH_INTERVAL = 30 * 60 * 1000;
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, which is 12 hours. The product is computed in int and
     * still fits below 2^31.
     */
    public static final long DEFAULT_INTERVAL_AFTER_SUCCESS = 12 * 60 * 60 * 1000;
    public static final String DEFAULT_PULL_STRATEGY_LOCALES = "en_US";

    @JsonField(name = "fetch_interval")
    public long fetchInterval;

    @JsonField(name = "fetch_interval_after_success")
    public long fetchIntervalAfterSuccess;

    @JsonField(name = "pull_strategy_locales")
    public String pullStrategyLocales;

    @JsonField(name = "should_gcm_user_fetch")
    public boolean shouldGcmUserFetch;

    public long getFetchInterval() {
        return fetchInterval != 0 ? fetchInterval : DEFAULT_FETCH_INTERVAL;
    }

    public long getIntervalAfterSuccess() {
        return fetchIntervalAfterSuccess != 0 ? fetchIntervalAfterSuccess : DEFAULT_INTERVAL_AFTER_SUCCESS;
    }

    public String getPullStrategyLocales() {
        return TextUtils.isEmpty(pullStrategyLocales) ? DEFAULT_PULL_STRATEGY_LOCALES : pullStrategyLocales;
    }

    @Override
    public boolean isValidConfig() {
        // Validity depends only on the raw fetchInterval. A config with only
        // fetch_interval_after_success set is invalid, even though every getter would return a
        // usable value.
        return fetchInterval != 0;
    }
}

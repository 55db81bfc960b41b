/*
 * Chooses how often a feature is shown from a remote config string, and holds the chosen strategy
 * in one lazily created instance. isEnabled and update both call refresh first. refresh rebuilds
 * the strategy only when the config differs from the value stored last time or when no strategy
 * exists yet. isEnabled only reads the cached state, while update advances the strategy's counter
 * and recomputes that state.
 */
package com.bralerix.opportunity;

import android.content.Context;

import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.opportunity.strategy.FeatureStrategy;
import com.bralerix.opportunity.strategy.impl.AlwaysStrategy;
import com.bralerix.opportunity.strategy.impl.AppearOnceStrategy;
import com.bralerix.opportunity.strategy.impl.TwoTimesStrategy;
import com.bralerix.util2.PrefUtils;

public class OpportunityFeatureManager {
    /**
     * Preference key that holds the config value applied last.
     */
    private final String PREF_NAME = "opportunity_feature_config";

    private FeatureStrategy strategy;
    private static OpportunityFeatureManager instance;

    private OpportunityFeatureManager() {
    }

    public static OpportunityFeatureManager getInstance() {
        if (instance == null) {
            synchronized (OpportunityFeatureManager.class) {
                if (instance == null) {
                    instance = new OpportunityFeatureManager();
                }
            }
        }
        return instance;
    }

    public void refresh(Context context) {
        String config = RemoteConfig.getInstance().getString("k_t_m_c_a_interval", "0");
        String lastConfig = PrefUtils.getString(context, PREF_NAME, "0");
        // Example: stored "0" and remote now "1" remove the old strategy's stored counter and
        // build a TwoTimesStrategy. After a process restart strategy is null, so one is built even
        // if the config is unchanged.
        if (!config.equals(lastConfig) || strategy == null) {
            if (strategy != null) {
                strategy.reset();
            }
            // "0" and any unknown value show every other time, "1" one time in three, and "2"
            // always.
            switch (config) {
                case "0":
                    strategy = new AppearOnceStrategy(context);
                    break;
                case "1":
                    strategy = new TwoTimesStrategy(context);
                    break;
                case "2":
                    strategy = new AlwaysStrategy(context);
                    break;
                default:
                    strategy = new AppearOnceStrategy(context);
                    break;
            }
        }
        PrefUtils.putString(context, PREF_NAME, config);
    }

    public boolean isEnabled() {
        refresh(AppContext.getContext());
        if (strategy == null) {
            return false;
        }
        String state = strategy.getState();
        // A newly built strategy reports STATE_SHOW until update runs its first refresh.
        return state != null && state.equals(FeatureStrategy.STATE_SHOW);
    }

    public void update() {
        refresh(AppContext.getContext());
        if (strategy == null) {
            return;
        }
        strategy.refresh();
    }
}

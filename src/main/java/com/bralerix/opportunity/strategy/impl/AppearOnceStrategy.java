/*
 * Toggles a stored counter between 0 and 1 on each advance and shows only at 0, so the feature
 * shows on every other refresh.
 */
package com.bralerix.opportunity.strategy.impl;

import android.content.Context;

import com.bralerix.opportunity.strategy.FeatureStrategy;
import com.bralerix.util2.PrefUtils;

public class AppearOnceStrategy extends FeatureStrategy {
    private String prefKey = "appear_once other_time";

    public AppearOnceStrategy(Context context) {
        super(context);
    }

    @Override
    public void advance() {
        int value = PrefUtils.getInt(context, prefKey, 0);
        // A missing key reads as 0; values below 1 step up and any other value resets, e.g. 0 to 1
        // (hide), then 1 to 0 (show).
        if (value < 1) {
            value++;
        } else {
            value = 0;
        }
        PrefUtils.putInt(context, prefKey, value);
    }

    @Override
    public boolean shouldShow() {
        return PrefUtils.getInt(context, prefKey, 0) == 0;
    }

    @Override
    public void reset() {
        PrefUtils.remove(context, prefKey);
    }
}

/*
 * Cycles a stored counter from 0 to 1 to 2 and back to 0 on each advance and shows only at 0, so
 * one refresh in three shows the feature.
 */
package com.bralerix.opportunity.strategy.impl;

import android.content.Context;

import com.bralerix.opportunity.strategy.FeatureStrategy;
import com.bralerix.util2.PrefUtils;

public class TwoTimesStrategy extends FeatureStrategy {
    private String prefKey = "appear_once two_times";

    public TwoTimesStrategy(Context context) {
        super(context);
    }

    @Override
    public void advance() {
        int value = PrefUtils.getInt(context, prefKey, 0);
        // Both 2 and -1 wrap to 0 and other values step up, so from a missing key (read as 0)
        // advances give 1, 2, 0.
        if (value == -1 || value == 2) {
            value = 0;
        } else {
            value++;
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

/*
 * Keeps no counter: advance and reset do nothing and shouldShow is always true, so the state stays
 * STATE_SHOW after every refresh.
 */
package com.bralerix.opportunity.strategy.impl;

import android.content.Context;

import com.bralerix.opportunity.strategy.FeatureStrategy;

public class AlwaysStrategy extends FeatureStrategy {
    public AlwaysStrategy(Context context) {
        super(context);
    }

    @Override
    protected void advance() {
        //nothing
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public void reset() {
        //nothing
    }
}

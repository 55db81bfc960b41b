/*
 * Base for the display strategies: refresh advances the subclass's stored counter, then caches
 * STATE_SHOW or null from shouldShow. The state is STATE_SHOW until the first refresh.
 */
package com.bralerix.opportunity.strategy;

import android.content.Context;

public abstract class FeatureStrategy {
    public final  static  String STATE_SHOW = "clothes";

    protected Context context;
    protected String state = STATE_SHOW;

    public FeatureStrategy(Context context) {
        this.context = context;
    }

    public void refresh() {
        advance();
        state = shouldShow() ? STATE_SHOW : null;
    }

    public String getState() {
        return state;
    }

    abstract protected void advance();

    abstract public boolean shouldShow();

    abstract public void reset();
}

/*
 * A window screen that only inflates the loading layout into itself. Configuration updates and
 * scroll-to-top do nothing.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingScreenView extends WindowScreenView {
    @Override
    public void updateConfigurableUI(ConfigRepository configRepository) {
        Intrinsics.checkParameterIsNotNull(configRepository, "configRepository");
    }

    @Override
    public void scrollToTop() {
    }

    public LoadingScreenView(Context context) {
        // Mask 6 sets bits 2 and 4, so both attrs and defStyleAttr take their defaults of null and
        // 0.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public LoadingScreenView(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr to 0 and keeps the given attrs.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public LoadingScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The layout is inflated into this view, so it appears as the view's own children.
        View.inflate(context, R.layout.em_window_view_loading, this);
    }

    public LoadingScreenView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}

/*
 * Android view helpers: converting dp to rounded pixels from a context's display metrics,
 * inflating a layout against a parent, and classifying a view's screen as wide.
 */
package com.drarino.appkit;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class ViewExtensionsKt {

    public static final int dpToPx(Context receiver, int dp) {
        Intrinsics.checkParameterIsNotNull(receiver, "$this$dpToPx");

        Resources resources = receiver.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        // At density 2.0, 24 dp gives 48.0 px before
        // MathKt.roundToInt yields the int.
        return MathKt.roundToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
    /**
     * Uses the view's context, so the result follows that context's display density.
     */
    public static final int dpToPx(View receiver, int dp) {
        Intrinsics.checkParameterIsNotNull(receiver, "$this$dpToPx");
        Context context = receiver.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        return dpToPx(context, dp);
    }

    /**
     * Passing the parent with attachToRoot false lets the layout's params be built for that parent
     * while the caller still adds the view itself.
     */
    public static final View inflate(ViewGroup receiver, int layoutResId) {
        Intrinsics.checkParameterIsNotNull(receiver, "$this$inflate");
        View inflate = LayoutInflater.from(receiver.getContext()).inflate(layoutResId, receiver, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(this\u2026layoutResId, this, false)");
        return inflate;
    }

    /**
     * True when the screen width in pixels exceeds 400 dp. At density 2.0 the limit is 800 px, so
     * a 1080 px wide display counts and a 720 px one does not.
     */
    public static final boolean isLargePhone(View receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$this$isLargePhone");
        Resources resources = receiver.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        return resources.getDisplayMetrics().widthPixels > dpToPx(receiver, 400);
    }
}

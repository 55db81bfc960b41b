/*
 * Static layout helpers for Android views. One widens a RecyclerView's side padding so its content
 * sits in a centered 540dp column on wider screens. The other tests whether a point falls inside a
 * view's bounds once its translation is applied.
 */
package com.bralerix.util2;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutUtil {
    public static void centerWithMaxWidth(RecyclerView recyclerView) {
        DisplayMetrics displayMetrics = recyclerView.getResources().getDisplayMetrics();

        float wDP = displayMetrics.widthPixels / displayMetrics.density;
        if (wDP > 540) {
            // Half of the width beyond 540dp, converted back to pixels, goes on each side. For
            // example, 720dp at density 2 gives (180 * 2) / 2 = 180px per side.
            int pd = (int) (((wDP - 540) * displayMetrics.density) / 2);
            // Adds to the current padding instead of replacing it.
            recyclerView.setPadding(recyclerView.getPaddingLeft() + pd, recyclerView.getPaddingTop(), recyclerView.getPaddingRight() + pd, recyclerView.getPaddingBottom());
        }
    }

    public static boolean containsPoint(View view, int x, int y) {
        // Rounds the translation to the nearest pixel by adding 0.5 before truncating, so the
        // bounds follow where the view is drawn. The getLeft/getTop values are parent-relative, so
        // x and y must be in the parent's coordinates.
        int tx = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int ty = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        int left = view.getLeft() + tx;
        int right = view.getRight() + tx;
        int top = view.getTop() + ty;
        int bottom = view.getBottom() + ty;
        // All four edges are inclusive.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}

/*
 * A chainable helper that holds a current view and finds others by id below a root view. Lookups
 * go through findView and its per-instance cache; select returns a new finder rooted at the found
 * view with a fresh cache, while findInRoot retargets this finder and keeps its root. Setter-style
 * methods act only when the current view is non-null or of the needed type, and return this so
 * calls can be chained.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.WeakHashMap;

public class ViewFinder {

    private View rootView;
    private View currentView;
    private Activity activity;
    private final SparseArray<View> viewCache = new SparseArray<>();
    private static WeakHashMap<Dialog, Void> dialogRegistry = new WeakHashMap<>();

    public ViewFinder() {
    }

    public ViewFinder(View rootView) {
        this();
        this.rootView = rootView;
        this.currentView = rootView;
    }

    /**
     * A stored null reads the same as a miss in SparseArray, so ids not found are looked up again
     * next time; a found view stays cached for this finder's life even if the hierarchy changes.
     * With neither root nor activity the result is null.
     */
    private View findView(int id) {
        View view = viewCache.get(id);
        if (view != null) {
            return view;
        }
        if (rootView != null) {
            view = rootView.findViewById(id);
        } else if (activity != null) {
            view = activity.findViewById(id);
        }
        viewCache.put(id, view);
        return view;
    }

    private ViewFinder wrapView(View view) {
        return new ViewFinder(view);
    }

    public View getView() {
        return this.currentView;
    }

    /**
     * The new finder's lookups search only inside the selected view; selecting a missing id yields
     * a finder whose current view and root are null.
     */
    public ViewFinder select(int id) {
        return wrapView(findView(id));
    }

    public ViewFinder setImage(Drawable drawable) {
        if (currentView instanceof ImageView) {
            ((ImageView) currentView).setImageDrawable(drawable);
        }
        return this;
    }

    public ViewFinder setOnClick(View.OnClickListener listener) {
        if (currentView != null) {
            currentView.setOnClickListener(listener);
        }
        return this;
    }

    public ViewFinder setView(View view) {
        this.currentView = view;
        return this;
    }

    public ViewFinder addViewAt(View child, int index) {
        if (currentView instanceof ViewGroup) {
            ((ViewGroup) currentView).addView(child, index);
        }
        return this;
    }

    public ViewFinder setText2(CharSequence charSequence) {
        if (currentView instanceof TextView) {
            ((TextView) currentView).setText(charSequence);
        }
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Searches from the root, not from the current view, and replaces the current view; the root
     * stays the same.
     */
    public ViewFinder findInRoot(int id) {
        return setView(findView(id));
    }

    public ViewFinder addView(View child) {
        if (currentView instanceof ViewGroup) {
            ((ViewGroup) currentView).addView(child);
        }
        return this;
    }

    public ViewFinder hide() {
        return setVisibility(View.GONE);
    }

    public ViewFinder removeView2(View child) {
        if (currentView instanceof ViewGroup) {
            ((ViewGroup) currentView).removeView(child);
        }
        return this;
    }

    public ViewFinder setVisibility(int visibility) {
        // The view is only touched when its visibility differs.
        if (currentView != null && currentView.getVisibility() != visibility) {
            currentView.setVisibility(visibility);
        }
        return this;
    }

    /**
     * Plain casts: a null current view gives null, a view of another type throws
     * ClassCastException.
     */
    public ImageView asImageView() {
        return (ImageView) currentView;
    }

    public ImageButton asImageButton() {
        return (ImageButton) currentView;
    }

    public TextView asTextView() {
        return (TextView) currentView;
    }

    public ViewPager asViewPager() {
        return (ViewPager) currentView;
    }

    /**
     * Prefers the activity, then the root view's context; null when neither is set.
     */
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        if (rootView != null) {
            return rootView.getContext();
        }
        return null;
    }
}

/*
 * Applies a style overlay to an Activity's or Service's theme and resolves theme attributes
 * through that theme into colors, drawables and color state lists. Instances live in a static map
 * keyed by their Context. Call register after construction and unregister when the Context goes
 * away, because getInstance returns null for unregistered contexts and the map keeps each
 * registered Context referenced.
 */
package com.bralerix.theme;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.HashMap;

public class ThemeInflater {
    private static HashMap<Context, ThemeInflater> instances = new HashMap<>();
    private Resources.Theme theme;
    private int styleResId;
    private LayoutInflater inflater;
    private Context context;

    public ThemeInflater(int styleResId, Activity activity) {
        this.styleResId = styleResId;
        theme = activity.getTheme();
        // With force set to true, the style's values override attributes the theme already
        // defines; the change is made on the Theme object the Context returns, so other users of
        // that theme see it too.
        theme.applyStyle(this.styleResId, true);
        context = activity;
        // A clone of the Context's inflater bound to the same Context, so layouts inflated through
        // it use the modified theme.
        inflater = LayoutInflater.from(context).cloneInContext(context);
    }

    public ThemeInflater(int styleResId, Service service) {
        this.styleResId = styleResId;
        theme = service.getTheme();
        theme.applyStyle(this.styleResId, true);
        context = service;
        inflater = LayoutInflater.from(context).cloneInContext(context);
    }

    public static ThemeInflater getInstance(Context context) {
        if (instances.containsKey(context)) {
            return instances.get(context);
        }
        return null;
    }

    public static void unregister(Activity activity) {
        instances.remove(activity);
    }

    public static void unregister(Service service) {
        instances.remove(service);
    }

    public static void register(Activity activity, ThemeInflater inflater) {
        instances.put(activity, inflater);
    }

    public static void register(Service service, ThemeInflater inflater) {
        instances.put(service, inflater);
    }

    public int getColor(int colorId) {
        TypedValue typedValue = new TypedValue();
        // resolveAttribute with resolveRefs set to true follows references, so colorId is a theme
        // attribute and resourceId is the color resource it points to.
        theme.resolveAttribute(colorId, typedValue, true);
        return ResourcesCompat.getColor(context.getResources(), typedValue.resourceId, null);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Drawable getDrawable(int drawableId) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(drawableId, typedValue, true);
        Drawable drawable;
        try {
            // Any exception while loading falls back to getAppCompatDrawable, which resolves the
            // attribute again and loads it through VectorDrawableCompat.
            drawable = ResourcesCompat.getDrawable(context.getResources(), typedValue.resourceId, context.getTheme());
        } catch (Exception e) {
            drawable = getAppCompatDrawable(drawableId);
        }
        return drawable;
    }

    /**
     * Loads the attribute's resource as a vector drawable; used when {@link #getDrawable(int)} fails.
     */
    public Drawable getAppCompatDrawable(int drawableId) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(drawableId, typedValue, true);
        return VectorDrawableCompat.create(context.getResources(), typedValue.resourceId, context.getTheme());
    }

    public ColorStateList getColorStateList(int colorId) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(colorId, typedValue, true);
        // Unlike getDrawable, this call passes no theme, so the color state list is resolved
        // without one.
        return ResourcesCompat.getColorStateList(context.getResources(), typedValue.resourceId,
                null);
    }
}

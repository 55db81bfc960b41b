/*
 * Builds an Android Resources object for the resources packed in an APK file on disk, so
 * drawables, strings and colors of another package can be read by path. createAssetManager makes a
 * new AssetManager by reflection and registers the APK with addAssetPath; createResources wraps
 * that manager with the caller's display metrics and configuration; loadResources chains the two
 * and yields null when any step fails.
 */
package com.bralerix.keyboardtheme.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ResourceLoader {

    /**
     * Returns null for an empty path or when any reflective step throws; a returned manager sees
     * only the one APK path added here.
     */
    public static AssetManager createAssetManager(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        AssetManager assetManager;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
            return assetManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the context's metrics and configuration so density, locale and orientation qualifiers
     * in the APK resolve the same way as for the host app.
     */
    private static Resources createResources(Context context, AssetManager assetManager) {
        if (context == null || assetManager == null) {
            return null;
        }
        Resources superRes = context.getResources();
        return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

    /**
     * Null comes back when the context is null, the path is empty, or either helper fails, so
     * callers must check the result before use.
     */
    public static Resources loadResources(Context context, String apkPath) {
        Resources resources = null;

        if (context != null && !TextUtils.isEmpty(apkPath)) {
            try {
                AssetManager assetManager = ResourceLoader.createAssetManager(apkPath);
                resources = ResourceLoader.createResources(context, assetManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resources;
    }
}

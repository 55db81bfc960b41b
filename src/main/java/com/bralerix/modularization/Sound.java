package com.bralerix.modularization;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Item;
import com.bralerix.ui.BaseFragment;

/**
 * Key sound module entry: local sound list, sound detail pages and installed sound packages.
 */
public abstract class Sound extends ModuleBase {

    public static String MODULE_NAME = "Sound";

    private static volatile Sound sInstance;

    private static InstanceCallback sGetInstanceCallback;

    /**
     * Creates the singleton through the callback set by setGetInstanceCallback; call isSupport
     * first.
     */
    public static Sound getInstance() {
        if (sInstance == null) {
            synchronized (Sound.class) {
                if (sInstance == null) {
                    sInstance = (Sound) sGetInstanceCallback.create();
                }
            }
        }
        return sInstance;
    }

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isModuleSupported(MODULE_NAME);
    }

    /**
     * Fragment listing the local sounds.
     */
    public abstract BaseFragment getBaseFragment();

    /**
     * Intent of the detail page of a store sound item.
     */
    public abstract Intent newIntent(Context context, Item item, String location);

    /**
     * Registers an installed sound package found by the package scan.
     */
    public abstract void onScanOne(String packageName);
}

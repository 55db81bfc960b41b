package com.bralerix.modularization;

import android.content.Context;

import com.bralerix.coolfont.CoolFontManager;
import com.bralerix.menu.view.pop.PopItemHandler;

/**
 * Cool font module entry: writes typed text in a chosen decorative letter style.
 */
public abstract class CoolFont extends ModuleBase {

    public static String MODULE_NAME = "CoolFont";

    private static volatile CoolFont sInstance;

    private static InstanceCallback sGetInstanceCallback;

    /**
     * Creates the singleton through the callback set by setGetInstanceCallback; call isSupport
     * first.
     */
    public static CoolFont getInstance() {
        if (sInstance == null) {
            synchronized (CoolFont.class) {
                if (sInstance == null) {
                    sInstance = (CoolFont) sGetInstanceCallback.create();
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
     * True while a cool font style is chosen.
     */
    public static boolean isUseCoolFont() {
        return CoolFontManager.getInstance().hasCoolFont();
    }

    /**
     * Loads the saved style; a non-null style replaces it.
     */
    public abstract void initCoolFontStyle(Context context, String style);

    /**
     * The chosen style, empty when none.
     */
    public abstract String getCoolFontStyle();

    /**
     * Saves the style; an empty style turns cool fonts off.
     */
    public abstract void writeCoolFontStyle(Context context, String style);

    /**
     * The character in the chosen style, upper or lower case as the key shows it.
     */
    public abstract String getCoolFontCode(char c, boolean isKeyLabel);

    /**
     * The text in the chosen style.
     */
    public abstract String getCoolFontString(String text);

    /**
     * The menu popup for picking a style.
     */
    public abstract PopItemHandler getCoolFontPop();
}

package com.bralerix.util;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PackageUtil;

/**
 * Decides which partner app the emoji panel promotes. Only session state 1 is eligible, and an
 * app is never promoted once it is installed.
 */
public class PromotionUtil {
    private static final int PROMOTION_STATE = 1;
    private static final String EMOJI_ONE_PACKAGE = "com.ikeyboard.emoji.emojione";

    /**
     * The boost app takes the slot once Emoji One is installed, since Emoji One would not be
     * promoted any more.
     */
    public static boolean preferBoostPromotion() {
        return PackageUtil.isPackageInstalled(AppContext.getContext(), EMOJI_ONE_PACKAGE);
    }

    /**
     * Like shouldPromotePackage, and only while typing in another app: no promotion without an
     * editor package or inside this app's own screens.
     */
    public static boolean shouldPromoteApp(int state, Context context, String packageName, String productId) {
        if (TextUtils.isEmpty(productId) || productId.equals(context.getPackageName())) {
            return false;
        }
        return shouldPromotePackage(state, context, packageName);
    }

    public static boolean shouldPromotePackage(int state, Context context, String packageName) {
        return state == PROMOTION_STATE && !PackageUtil.isPackageInstalled(context, packageName);
    }
}

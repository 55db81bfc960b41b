/*
 * Handles taps on the promotion tile: launches the promoted app when it is installed, otherwise
 * opens its store page, then logs which of the two happened.
 */
package com.bralerix.font.ui.adapter;

import android.view.View;

import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.PackageUtil;
import com.xinmei365.fontsdk.bean.Font;

class PromotionClickListener implements View.OnClickListener {

    final OnlineFontListAdapter adapter;
    final Font font;

    PromotionClickListener(OnlineFontListAdapter adapter, Font font) {
        this.adapter = adapter;
        this.font = font;
    }

    @Override
    public void onClick(View v) {
        String action;
        if (PackageUtil.isPackageInstalled(v.getContext(), "com.xinmei365.font")) {
            PackageUtil.launchApp(v.getContext(), "com.xinmei365.font", null);
            action = "hifont_click_open";
        } else {
            // The store page is found by the package name carried in the promotion font.
            AppStoreUtils.openAppStore(v.getContext(), font.getPkgName(), "emojiPro");
            action = "font_online_downloaded";
        }
        TraceLogger.logSimpleEvent(v.getContext(), "hifont_promotion", action,
                "item");
    }
}

/*
 * Presents a toolbar entry whose image and link come from the current theme's resource helper.
 * bind reads the theme, swaps in its keyboard_toolbar_ad_image drawable when present, and installs
 * the click listener. That listener opens the theme's ad URL and logs the click.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.DeviceUtils;

public class ToolbarAdPresenter extends FunctionEntryPresenter {

    private InstalledApkTheme toolbarEntry;

    @Override
    public void bind(EntryModel data) {
        // The current theme is cast to InstalledApkTheme, so bind requires one, and the instance
        // is kept for the click listener.
        toolbarEntry = (InstalledApkTheme) ThemeManager.getInstance().getTheme();
        Drawable drawable = toolbarEntry.getResourceHelper().getDrawableByName(
                "keyboard_toolbar_ad_image");
        if (drawable != null) {
            viewHelper.select(R.id.entry_image_button).setImage(drawable);
        }
        viewHelper.setOnClick(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = toolbarEntry.getResourceHelper().adUrl;
            // An empty URL makes the click do nothing, including no logging.
            if (TextUtils.isEmpty(url)) return;
            String title = toolbarEntry.getResourceHelper().webpageTitle;
            // Without a page title, the URL goes to AppStoreUtils.openUrl. With a title, it opens
            // in WebPageActivity, with an emojiPro parameter appended and kb_toolbar passed as the
            // last argument.
            if (TextUtils.isEmpty(title)) {
                AppStoreUtils.openUrl(v.getContext(), url);
            } else {
                final Intent intent = WebPageActivity.newIntent(
                        v.getContext(), DeviceUtils.appendParam(url, "emojiPro"), title, "kb_toolbar");
                v.getContext().startActivity(intent);
            }
            // The click is logged with the package name, URL and title after either path.
            TraceLogger.logEvent(v.getContext(), "keyboard",
                    "extrend_button", "item",
                    EventTracker.newExtra()
                            .put("package_name", toolbarEntry.initialize())
                            .put("url", url)
                            .put("title", toolbarEntry.getResourceHelper().webpageTitle));
        }
    };
}

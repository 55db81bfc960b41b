/*
 * Runs the toolbar sticker entry: a tap opens the sticker board, and a sticker icon URL from
 * remote config can be downloaded through Glide and added on top of the entry as a mask image. On
 * each KEYBOARD_WINDOW_SHOW, refreshStickerIcon decides whether to load, using lastIconUrl to skip
 * repeats. When "sticker_icon_time" equals "1", a tap stores the current URL as ignored in
 * preferences and removes the mask, and refreshes then skip that URL. bind registers on EventBus
 * and onRefresh unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.analytics.core.Analytics;
import com.bumptech.glide.Glide;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.util2.PrefUtils;
import com.bralerix.util2.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerPresenter extends FunctionEntryPresenter {

    /**
     * Set in bind; both the click and the refresh paths read it, so neither may run before bind.
     */
    private EntryModel entryModel;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * URL last loaded, or last skipped as ignored; null until one of those happens.
     */
    private String lastIconUrl = null;

    private View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Test keyboard
            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }

            KeyboardStats.getInstance().onTopEntryAction(2);
            Intent intent = new Intent();
            // The red-dot state is passed to the sticker module when it opens.
            intent.putExtra("red_dot", entryModel.isRedDot());
            // consumeIfShowing always runs; if it consumed a pop and the view exists, the board
            // opens 400 ms later, otherwise it opens immediately.
            if (FlashPopManager.getInstance().consumeIfShowing() && view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, intent);
                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLEAN_NOTICE));
                    }
                }, 400);
            } else {
                KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, intent);
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLEAN_NOTICE));
            }

            Analytics.getInstance().track("click", "kb_tb_sticker");

            // With the flag on, the shown URL is stored as ignored so later refreshes will not
            // reload it, and the mask is removed right away.
            if (isStickerIconTimeEnabled()) {
                saveIgnoredIconUrl(lastIconUrl);
                ImageView maskImage = (ImageView) viewHelper.select(R.id.entry_image_mask).getView();
                if (maskImage != null) {
                    viewHelper.removeView2(maskImage);
                }
            }
        }
    };

    @Override
    public void bind(EntryModel entryModel) {
        LogUtil.log("xthkb", "EntryStickerPresenter()");
        this.entryModel = entryModel;
        viewHelper.setOnClick(stickerClickListener);
        // Each bind needs an onRefresh before the next bind, since EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        switch (event.type) {
            case KEYBOARD_WINDOW_SHOW:
                refreshStickerIcon();
                break;
            default:
                break;
        }
    }

    private void refreshStickerIcon() {
        String iconUrl = RemoteConfig.getInstance().getString("sticker_icon", null);
        ThemeManager themeManager = ThemeManager.getInstance();
        // Loading happens only when the entry names a theme image the current theme cannot supply;
        // otherwise the entry is just made visible.
        boolean missingThemeImage = entryModel.getThemeImageName() != null && themeManager.getDrawableByName(entryModel.getThemeImageName()) == null;

        if (missingThemeImage) {
            // Stops when the URL equals the last one, or when a URL was loaded before and the
            // config now has none; the existing mask stays in both cases.
            if (lastIconUrl != null && (lastIconUrl.equals(iconUrl) || TextUtils.isEmpty(iconUrl))) {
                // Nothing new to load
            } else {
                // An ignored URL is recorded as lastIconUrl without loading, so the check above
                // stops later refreshes with the same URL.
                if (isStickerIconTimeEnabled() && iconUrl != null && iconUrl.equals(getIgnoredIconUrl())) {
                    lastIconUrl = iconUrl;
                    return;
                }
                // Built once and reused; DiskCacheStrategy.ALL keeps both source data and decoded
                // results in Glide's disk cache.
                if (requestOptions == null) {
                    requestOptions = new com.bumptech.glide.request.RequestOptions();
                    requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                }
                // lastIconUrl changes only when a bitmap arrives, so a failed load is tried again
                // on the next window show; the mask view is created on the first success and found
                // again by its id afterwards.
                Glide.with(viewHelper.getContext())
                        .asBitmap()
                        .apply(requestOptions)
                        .load(iconUrl)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                ImageView maskImage = (ImageView) viewHelper.select(R.id.entry_image_mask).getView();
                                if (maskImage == null) {
                                    maskImage = createMaskView(AppContext.getContext());
                                    viewHelper.addView(maskImage);
                                }
                                maskImage.setImageBitmap(resource);
                                lastIconUrl = iconUrl;
                            }
                        });
            }
        }
        viewHelper.setVisibility(View.VISIBLE);
    }

    private void saveIgnoredIconUrl(String value) {
        Context c = AppContext.getContext().getApplicationContext();
        PrefUtils.putString(c, "ignore_sticker_icon_theme_url", value);
    }

    private String getIgnoredIconUrl() {
        Context c = AppContext.getContext().getApplicationContext();
        return PrefUtils.getString(c, "ignore_sticker_icon_theme_url", null);
    }

    private boolean isStickerIconTimeEnabled() {
        // Defaults to "2" when unset, so the feature is on only when the config says exactly "1".
        String value = RemoteConfig.getInstance().getString("sticker_icon_time", "2");
        return value.equals("1");
    }

    /**
     * The fixed id entry_image_mask lets the click and load paths find this view again; it sits
     * centered at its natural size.
     */
    private static ImageView createMaskView(Context context) {
        final ImageView image = new ImageView(context);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setId(R.id.entry_image_mask);
        return image;
    }
}

/*
 * Builds and runs the toolbar search entry. onUpdate inserts a tinted backing behind the icon,
 * tints the search icon with the theme's suggested colour, sets this presenter as click listener
 * and registers it on EventBus. A tap outside try mode and plain-text inputs logs to two analytics
 * channels and posts FUNCTION_SWITCH_SEARCH, 500 ms later if a flash pop had to be dismissed
 * first. KEYBOARD_SHOW_HIDE_SEARCH events hide the entry in numeric password fields and show it
 * otherwise, until onRefresh unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashPop;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPresenter extends Presenter implements View.OnClickListener {

    private ImageView entryImage;

    @Override
    protected void onUpdate(Object data) {
        // 34 dp converted to pixels for the screen density; the backing is a square of that size,
        // centered in the parent.
        int size = DensityUtils.dp2px(view.getContext(), 34.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView bg = new ImageView(view.getContext());
        bg.setScaleType(ImageView.ScaleType.CENTER);
        bg.setLayoutParams(lp);
        bg.setBackgroundResource(R.drawable.fun_entry_search_presenter_bg);
        Drawable background = bg.getBackground();
        if (background instanceof GradientDrawable) {
            // colorSuggested falls back to 0 when the theme lacks it; the alpha 255 * 20 / 100 is
            // 51 in integer math, about 20% opacity.
            int colorSuggested = ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0);
            GradientDrawable drawable = (GradientDrawable) background;
            drawable.setColor(colorSuggested);
            drawable.setAlpha(255 * 20 / 100);
        }
        // Index 0 places the backing first among the children, so it is drawn beneath the icon.
        viewHelper.addViewAt(bg, 0);

        entryImage = viewHelper.select(R.id.entry_image_button).asImageView();
        setSearchIcon(R.drawable.ic_toolbar_search1);
        entryImage.setOnClickListener(this);
        viewHelper.setVisibility(View.VISIBLE);
        // The check lets onUpdate run more than once, since EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void reportSearchClick() {
        TraceLogger.logTraceEvent(entryImage.getContext(), "keyboard_toolbar", "search_box_clk", "click");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(entryImage.getContext());
        Bundle bundle = new Bundle();
        bundle.putString("layout", "keyboard_toolbar");
        bundle.putString("item", "search_box_clk");
        bundle.putString("operate_type", "click");
        analytics.logEvent("search_box_clk", bundle);
    }

    private void setSearchIcon(int id) {
        // Only the default search icon is recolored with colorSuggested; any other resource id is
        // shown unchanged.
        if (id == R.drawable.ic_toolbar_search1) {
            int colorSuggested = ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0);
            Bitmap tintBitmap = DrawableUtils.tintBitmap(entryImage.getResources(), id, colorSuggested);
            BitmapDrawable iconDrawable = new BitmapDrawable(entryImage.getResources(), tintBitmap);
            entryImage.setImageDrawable(iconDrawable);
        } else {
            entryImage.setImageResource(id);
        }
    }

    @Override
    protected void onRefresh() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Test keyboard
        if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
            return;
        }

        // Taps in plain text inputs are ignored and not logged.
        if (KeyboardUiUtil.isPlainTextInput()) {
            return;
        }
        reportSearchClick();
        // close FlashPop
        if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
            FlashPopManager.getInstance().dismissFlash();
            // When a flash pop was showing, the switch to search is posted 500 ms after the
            // dismiss instead of at once.
            viewHelper.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_SEARCH));
                }
            }, 500);
        } else {
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_SEARCH));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        switch (event.type) {
            case KEYBOARD_SHOW_HIDE_SEARCH:
                // Events without an EditorInfo payload leave visibility unchanged.
                if (event.data instanceof EditorInfo) {
                    EditorInfo editorInfo = (EditorInfo) event.data;
                    // Hidden for numeric password fields
                    if (editorInfo.inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                        viewHelper.setVisibility(View.GONE);
                    } else {
                        viewHelper.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    public static final String TAG = "j";
}

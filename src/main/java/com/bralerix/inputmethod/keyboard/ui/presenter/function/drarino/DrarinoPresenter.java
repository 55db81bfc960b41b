/*
 * Binds the Drarino entry on the keyboard bar. bind tints the icon with the theme's suggested
 * colour and hands the preview view to EmKit. It also hooks a click listener and a match-count
 * listener, sets visibility from the current editor, and registers for bus events. onRefresh
 * clears the EmKit listener and the bus registration. A click opens the Drarino board module,
 * waiting 500 ms first if a flash pop has to be dismissed. KEYBOARD_REFRESH events recompute
 * visibility so the entry follows the focused field.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.app.analytics.Analytics;
import com.drarino.appkit.EmContextualMatchInfo;
import com.drarino.appkit.EmKit;
import com.drarino.appkit.EmOnContextualMatchInfoChangedListener;
import com.drarino.appkit.EmPreviewView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoHelper;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoTracker;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashPop;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FunctionEntryPresenter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.util2.DrawableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drarino entry on the keyboard bar. source picks which analytics event a click logs.
 */
public class DrarinoPresenter extends FunctionEntryPresenter {

    /**
     * Assigned in bind and read by openDrarino to choose key_mode, so bind must run before any
     * click.
     */
    private EmPreviewView previewView;
    private final String source;

    public DrarinoPresenter(String source) {
        this.source = source;
    }

    @Override
    public void bind(EntryModel model) {
        previewView = (EmPreviewView) viewHelper.select(R.id.em_preview_view).getView();
        // The theme's colorSuggested int, or 0 when the theme lacks that key, is the tint applied
        // to the bar icon bitmap.
        int suggestedColor = ThemeManager.getInstance()
                .getIntOrDefault("colorSuggested", 0);
        Bitmap tinted = DrawableUtils.getTintedBitmap(previewView.getResources(),
                R.drawable.kb_bar_icon_drarino, suggestedColor);
        previewView.setIconDrawable(new BitmapDrawable(previewView.getResources(), tinted));
        // Registers this view with EmKit; openDrarino later asks the same view isShowingContent to
        // pick the mode it passes to the module.
        EmKit.getInstance().setPreviewView(previewView);
        previewView.setOnClickListener(clickListener);
        EmKit.getInstance().setOnContextualMatchInfoChangedListener(matchInfoListener);
        updateVisibility();
        // Registered last and removed in onRefresh, so bind and onRefresh must alternate: EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Stops EmKit match changes from reaching trackKeywordMatch after a refresh; the preview
        // view itself stays set in EmKit.
        EmKit.getInstance().setOnContextualMatchInfoChangedListener(null);
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks do nothing while a theme is being tried, either inside the try activity or
            // through an active try theme.
            if (IMEApplication.isInTryActivity
                    || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }

            // With a flash pop on screen, it is dismissed first and the module opens 500 ms later
            // on the bar view's handler instead of right away.
            if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
                FlashPopManager.getInstance().dismissFlash();
                viewHelper.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDrarino();
                    }
                }, 500);
            } else {
                openDrarino();
            }
        }

        private void openDrarino() {
            final Intent intent = new Intent();
            // key_mode is 0 when the preview already shows matched content and 1 otherwise. Only
            // mode 1 posts FUNCTION_DRARINO_SEARCH_PREPARE, and it does so before the module opens.
            final boolean showingContent = previewView.isShowingContent();
            intent.putExtra("key_mode", showingContent ? 0 : 1);
            if (!showingContent) {
                EventBus.getDefault()
                        .post(new KeyboardEvent(
                                KeyboardEvent.EventType.FUNCTION_DRARINO_SEARCH_PREPARE));
            }
            KeyboardUiUtil.openModule(ModuleType.BOARD_DRARINO, intent);
            // The tracker gets every click, even with an empty source. Analytics gets only a
            // non-empty source: "toolbar" logs kb_tb_drarino, and any other value logs
            // sugg_drarino.
            DrarinoTracker.trackEntryClick(source, showingContent);
            if (!TextUtils.isEmpty(source)) {
                Analytics analytics = Analytics.getInstance();
                analytics.logEvent("click",
                        "toolbar".equals(source) ? "kb_tb_drarino"
                                : "sugg_drarino");
            }
        }
    };

    private EmOnContextualMatchInfoChangedListener matchInfoListener
            = new EmOnContextualMatchInfoChangedListener() {
        @Override
        public void onContextualMatchInfoChanged(EmContextualMatchInfo info) {
            // Each EmKit match change only reports its match count to the tracker and changes
            // nothing on screen.
            DrarinoTracker.trackKeywordMatch(info.getMatchCount());
        }
    };


    private void updateVisibility() {
        final EditorInfo editorInfo
                = InputEditorInfoHolder.getInstance().getCurrentEditorInfo();
        // With no current editor the previous visibility is left as it was.
        if (editorInfo == null) {
            return;
        }
        // hidden for go/search actions outside messenger apps
        int variation = editorInfo.imeOptions & 7;
        if (!DrarinoHelper.isMessengerPackage(editorInfo.packageName)
                && (variation == EditorInfo.IME_ACTION_SEARCH
                || variation == EditorInfo.IME_ACTION_GO)) {
            viewHelper.setVisibility(View.GONE);
        } else {
            viewHelper.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // Only KEYBOARD_REFRESH matters here; every other event type is ignored.
        if (event.type == KeyboardEvent.EventType.KEYBOARD_REFRESH) {
            updateVisibility();
        }
    }
}

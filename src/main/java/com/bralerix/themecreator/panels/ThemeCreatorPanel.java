/*
 * Builds the theme creator's keyboard preview panel. It looks up groups of key, tag, icon and
 * divider views by index into a static id table, registers itself as their click listener and
 * resizes the popup views to the screen. It also creates the blur, text-color and opacity slider
 * controllers, all sharing one Listener. A BackgroundEntryPresenter is created and attached first
 * and is notified when the panel shows, hides or refreshes. toggle flips the panel against a
 * floating button so exactly one of the two is visible, and updateAutoChangeBackground shows the
 * panel and spins its indicator when auto-change is on.
 */
package com.bralerix.themecreator.panels;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange.AutoChangeChecker;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange.AutoChangeHandler;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.ui.BackgroundEntryPresenter;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

// clang-format off
public class ThemeCreatorPanel implements View.OnClickListener {

    // View id groups, looked up by index in the constructor.
    private static final List<Integer[]> LAYOUT_ID_GROUPS = new ArrayList<>();

    static {
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.icon1
        });
        // Index 1 fills textViews. Every id here must be a TextView in panelView, because the
        // constructor casts each one and calls setOnClickListener on it.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.tv1, R.id.tv2, R.id.tv3,
                R.id.tv4, R.id.tv5, R.id.tv6,
                R.id.tv7, R.id.tv8, R.id.tv9,
                R.id.tv10, R.id.tv11, R.id.tv12,
                R.id.tv13, R.id.tv14, R.id.tv15,
                R.id.tv16, R.id.tv17, R.id.tv18,
                R.id.tv19, R.id.tv20, R.id.tv21,
                R.id.tv22, R.id.tv23, R.id.tv24,
                R.id.tv25, R.id.tv26, R.id.tv27
        });
        // Index 2 fills tagViews, which are also cast to TextView.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.tag1, R.id.tag2, R.id.tag3,
                R.id.tag4, R.id.tag5, R.id.tag6,
                R.id.tag7, R.id.tag8, R.id.tag9,
                R.id.tag10
        });
        // Index 3 supplies the single function5View.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.function5
        });
        // Index 4 fills functionViews, which are cast to TextView.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.function3, R.id.function4, R.id.function6
        });
        // Index 5 fills dividers.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.divider_1, R.id.divider_2
        });
        // Index 6 fills iconViews, so each of these ids must be an ImageView.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.icon1, R.id.icon6, R.id.icon8, R.id.icon9,
                R.id.icon4, R.id.icon5
        });
        // Index 7 fills functionGroupA. Ids repeat across groups, so one view can sit in several
        // arrays and have the same listener set more than once.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.key_tag_container1, R.id.key_tag_container2, R.id.key_tag_container3,
                R.id.key_tag_container4, R.id.key_tag_container5, R.id.key_tag_container6,
                R.id.key_tag_container7, R.id.key_tag_container8, R.id.key_tag_container9,
                R.id.key_tag_container10, R.id.tv11, R.id.tv12,
                R.id.tv13, R.id.tv14, R.id.tv15,
                R.id.tv16, R.id.tv17, R.id.tv18,
                R.id.tv19, R.id.tv20, R.id.tv21,
                R.id.tv22, R.id.tv23, R.id.tv24,
                R.id.tv25, R.id.tv26, R.id.function5
        });
        // Index 8 fills keyTagGroupA.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.icon_container4, R.id.icon_container5, R.id.function3,
                R.id.icon_container6, R.id.function4, R.id.function6,
                R.id.icon_container8
        });
        // Index 9 fills keyTagGroupB.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.key_tag_container1, R.id.tv11, R.id.icon_container4, R.id.function3
        });
        // Index 10 fills functionGroupB.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.key_tag_container10, R.id.tv19, R.id.icon_container5, R.id.icon_container8
        });
        // Index 11 fills iconGroup.
        LAYOUT_ID_GROUPS.add(new Integer[]{
                R.id.function3,
                R.id.icon_container6, R.id.function4, R.id.function5, R.id.function6,
                R.id.icon_container8,
        });
    }

    private Context appContext;
    public ViewGroup panelView;
    public FloatingActionButton toggleButton;

    public TextView[] textViews;
    public TextView[] tagViews;
    public TextView[] functionViews;
    public TextView function5View;
    public View[] functionGroupA;
    public View[] functionGroupB;
    public View[] keyTagGroupA;
    public View[] keyTagGroupB;
    public View[] iconGroup;
    public View[] dividers;
    public ImageView[] iconViews;
    public View previewView;
    public View functionLayout;
    public ImageView gestureLine;
    public View popup;
    public View popupContent;
    public View lastTextView;
    public View additionView;
    public ImageView backgroundView;
    public ImageView autoChangeBackgroundView;

    public BlurSeekBarController blurPanel;
    public TextColorController textColorPanel;
    public OpacityController opacityPanel;

    private BackgroundEntryPresenter presenter;
    private Application application;

    /**
     * Callbacks shared by all three slider controllers. The text-color and opacity controllers
     * report only when a drag ends, and their hide-keyboard buttons call onHideKeyboardRequested.
     */
    public interface Listener {
        void onBlurChanged(float value, boolean reconfigure);
        void onTextColorChanged(int value);
        void onOpacityChanged(int value);
        void onHideKeyboardRequested();
    }

    public ThemeCreatorPanel(ViewGroup panelView, FloatingActionButton toggleButton, Listener listener) {
        appContext = panelView.getContext().getApplicationContext();
        // The application context is cast to Application so it can be passed to AutoChangeChecker.
        application = (Application) appContext.getApplicationContext();
        // The presenter receives this panel before any of the view fields below are assigned.
        presenter = new BackgroundEntryPresenter(this);
        presenter.attach(panelView, null);
        this.toggleButton = toggleButton;
        this.panelView = panelView;
        // Each loop below requires every id to exist in panelView. A missing id makes findViewById
        // return null, and the setOnClickListener call then throws.
        textViews = new TextView[LAYOUT_ID_GROUPS.get(1).length];
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = panelView.findViewById(LAYOUT_ID_GROUPS.get(1)[i]);
            textViews[i].setOnClickListener(this);
        }
        tagViews = new TextView[LAYOUT_ID_GROUPS.get(2).length];
        for (int i = 0; i < tagViews.length; i++) {
            tagViews[i] = panelView.findViewById(LAYOUT_ID_GROUPS.get(2)[i]);
            tagViews[i].setOnClickListener(this);
        }
        function5View = panelView.findViewById(LAYOUT_ID_GROUPS.get(3)[0]);
        function5View.setOnClickListener(this);
        functionViews = new TextView[LAYOUT_ID_GROUPS.get(4).length];
        for (int i = 0; i < functionViews.length; i++) {
            functionViews[i] = panelView.findViewById(LAYOUT_ID_GROUPS.get(4)[i]);
            functionViews[i].setOnClickListener(this);
        }
        iconViews = new ImageView[LAYOUT_ID_GROUPS.get(6).length];
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i] = panelView.findViewById(LAYOUT_ID_GROUPS.get(6)[i]);
            iconViews[i].setOnClickListener(this);
        }
        dividers = new View[LAYOUT_ID_GROUPS.get(5).length];
        for (int i = 0; i < dividers.length; i++) {
            dividers[i] = panelView.findViewById(LAYOUT_ID_GROUPS.get(5)[i]);
            dividers[i].setOnClickListener(this);
        }
        functionGroupA = new View[LAYOUT_ID_GROUPS.get(7).length];
        for (int i = 0, resId; i < functionGroupA.length; i++) {
            resId = LAYOUT_ID_GROUPS.get(7)[i];
            functionGroupA[i] = panelView.findViewById(resId);
            functionGroupA[i].setOnClickListener(this);
        }
        keyTagGroupA = new View[LAYOUT_ID_GROUPS.get(8).length];
        for (int i = 0, resId; i < keyTagGroupA.length; i++) {
            resId = LAYOUT_ID_GROUPS.get(8)[i];
            keyTagGroupA[i] = panelView.findViewById(resId);
            keyTagGroupA[i].setOnClickListener(this);
        }
        keyTagGroupB = new View[LAYOUT_ID_GROUPS.get(9).length];
        for (int i = 0, resId; i < keyTagGroupB.length; i++) {
            resId = LAYOUT_ID_GROUPS.get(9)[i];
            keyTagGroupB[i] = panelView.findViewById(resId);
            keyTagGroupB[i].setOnClickListener(this);
        }
        functionGroupB = new View[LAYOUT_ID_GROUPS.get(10).length];
        for (int i = 0, resId; i < functionGroupB.length; i++) {
            resId = LAYOUT_ID_GROUPS.get(10)[i];
            functionGroupB[i] = panelView.findViewById(resId);
            functionGroupB[i].setOnClickListener(this);
        }
        iconGroup = new View[LAYOUT_ID_GROUPS.get(11).length];
        for (int i = 0, resId; i < iconGroup.length; i++) {
            resId = LAYOUT_ID_GROUPS.get(11)[i];
            iconGroup[i] = panelView.findViewById(resId);
            iconGroup[i].setOnClickListener(this);
        }
        previewView = panelView.findViewById(R.id.view_theme_preview);
        functionLayout = panelView.findViewById(R.id.layout_function);
        gestureLine = panelView.findViewById(R.id.gesture_line);
        popup = panelView.findViewById(R.id.popup);
        popupContent = panelView.findViewById(R.id.popup_content);
        lastTextView = panelView.findViewById(R.id.tv27);
        additionView = panelView.findViewById(R.id.addition);
        additionView.setOnClickListener(this);
        backgroundView = panelView.findViewById(R.id.background);
        autoChangeBackgroundView = panelView.findViewById(R.id.iv_auto_change_background);
        autoChangeBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the auto-change setting, then has the presenter refresh.
                AutoChangeHandler.apply();
                presenter.refresh();
            }
        });
        // This runs before bindPanels, so when auto-change is on, showPanel executes while
        // blurPanel, textColorPanel and opacityPanel are still null.
        updateAutoChangeBackground();
        additionView.setVisibility(View.GONE);
        updateLayoutSizes(true);
        bindPanels(panelView, listener);
    }

    private void bindPanels(ViewGroup panelView, Listener listener) {
        // Each controller gets its own row layout from panelView and the same listener.
        blurPanel = new BlurSeekBarController(panelView.findViewById(R.id.layout_blur), listener);
        textColorPanel = new TextColorController(panelView.findViewById(R.id.layout_text_color), listener);
        opacityPanel = new OpacityController(panelView.findViewById(R.id.layout_opacity), listener);
    }

    public void hideAddition() {
        additionView.setVisibility(View.GONE);
    }

    public void setGestureImage(int mask, int resId) {
        Resources resources = appContext.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // Decodes the drawable and passes it, with white and the mask, to
        // DrawableUtils.tintBitmap. The returned bitmap replaces the gesture line image.
        Bitmap target = DrawableUtils.tintBitmap(appContext, bitmap, Color.WHITE, mask);
        gestureLine.setImageBitmap(target);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public void updateLayoutSizes(boolean flat) {
        int pad = DensityUtils.dpToPx(appContext, 16.0F);
        // At 16 dp with density 3 (48 px) on a 1080 px screen, gestureWidth = (1080 - 96) / 9 =
        // 109 after integer division. totalWidth = 48 + 109 = 157, which becomes the popup's right
        // margin.
        int gestureWidth = (NetworkUtils2.getScreenWidth(appContext) - pad * 2) / 9;
        int totalWidth = pad + gestureWidth;
        int keyHeight = appContext.getResources().getDimensionPixelSize(R.dimen.custom_keyboard_key_height);
        // flat picks which of the two popup content height dimensions applies.
        int contentHeight = appContext.getResources().getDimensionPixelSize(flat
                ? R.dimen.custom_keyboard_popup_content_height_flat
                : R.dimen.custom_keyboard_popup_content_height_normal);
        // The bottom margin clears two key heights plus 10 dp.
        int backgroundHeight = keyHeight * 2 + DensityUtils.dpToPx(appContext, 10.0F);
        // These casts require popup, popupContent and lastTextView to have FrameLayout parents.
        FrameLayout.LayoutParams gestureParams =
                (FrameLayout.LayoutParams) popup.getLayoutParams();
        gestureParams.width = gestureWidth;
        gestureParams.rightMargin = totalWidth;
        gestureParams.bottomMargin = backgroundHeight;
        popup.setLayoutParams(gestureParams);
        FrameLayout.LayoutParams contentParams =
                (FrameLayout.LayoutParams) popupContent.getLayoutParams();
        contentParams.height = contentHeight;
        popupContent.setLayoutParams(contentParams);
        FrameLayout.LayoutParams lastTextViewParams =
                (FrameLayout.LayoutParams) lastTextView.getLayoutParams();
        lastTextViewParams.height = keyHeight;
        lastTextView.setLayoutParams(lastTextViewParams);
    }

    @SuppressLint("RestrictedApi")
    public void toggle() {
        // This must run before the next line because it reads the old panel visibility. The button
        // becomes visible exactly when the panel is about to hide.
        toggleButton.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // At this point the visibility is already the new state.
        if (panelView.getVisibility() == View.VISIBLE) {
            showPanel();
        } else {
            hidePanel();
        }
    }

    public void hidePanel() {
        // Only notifies the presenter. The visibility change is left to the caller, as toggle does
        // it.
        presenter.onHide();
    }

    @SuppressLint("RestrictedApi")
    public void showPanel() {
        presenter.onShow(null);
        // Logs a pickup event on every call, including the one made from
        // updateAutoChangeBackground.
        ThemeCreatorAnalytics.logKeyboardPickup((Application) appContext.getApplicationContext());
        toggleButton.setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
    }

    public void  updateAutoChangeBackground() {
        final boolean enable = AutoChangeChecker.isAutoChangeEnabled(application);
        autoChangeBackgroundView.setVisibility(enable ? View.VISIBLE : View.GONE);

        if (enable) {
            showPanel();
            // Spins the indicator one full turn each time this runs with auto-change on.
            autoChangeBackgroundView.animate().rotationBy(360);
        }
    }

    @Override
    public void onClick(View v) {
    }
}

package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.InputActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyDetector;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyDrawer;
import com.bralerix.inputmethod.keyboard.ui.helper.SuggestionStyler;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.InputActionPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.KeyPreviewPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.KeyRepeatPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.KeyboardMenuPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.TouchPresenter;
import com.bralerix.keyboardtheme.ThemeListeners;
import com.bralerix.keyboardtheme.ThemeManager;
import com.kikatech.config.RemoteConfig;

/**
 * Draws a Keyboard (through KeyDrawer) and hosts the input presenters: touches go to one pointer
 * tracker per pointer id, which find keys with the view's KeyDetector and send input to the
 * InputActionPresenter; key repeat and key previews are the trackers' shared listeners. The
 * presenters are bound while the view is attached.
 */
public class KeyboardView extends View {

    /** Code of the shortcut (voice) key, drawn dimmed while the shortcut is not ready. */
    private static final int CODE_SHORTCUT = -7;
    private static final int DISABLED_ALPHA = 128;

    private final KeyDrawer keyDrawer = new KeyDrawer();
    private final KeyDetector keyDetector = new KeyDetector();
    private final SparseArray<KeyboardLayoutUtils> pointerTrackers = new SparseArray<>();
    private final KeyDrawParams keyParams = new KeyDrawParams();
    private final KeyDrawParams disabledKeyParams = new KeyDrawParams();

    private Keyboard keyboard;
    private boolean shortcutReady = true;

    private PresenterManager presenterManager;
    private InputActionPresenter actionPresenter;
    private KeyRepeatPresenter repeatPresenter;
    private KeyPreviewPresenter previewPresenter;
    private boolean presentersBound;

    private PopupWindow suggestionPreview;
    private TextView suggestionPreviewText;
    private String suggestionPreviewWord;

    /** Redraws the keys in the font applied from the font pages. */
    private final ThemeListeners.ChangeListener fontListener = new ThemeListeners.ChangeListener() {
        @Override
        public void onChanged() {
            if (keyboard != null) {
                updateKeyParams(keyboard);
            }
            invalidateAllKeys();
        }
    };

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyDrawer.loadAttributes(this, attrs);
        actionPresenter = new InputActionPresenter();
        repeatPresenter = new KeyRepeatPresenter();
        previewPresenter = new KeyPreviewPresenter();
        presenterManager = new PresenterManager(this)
                .attachPresenter(actionPresenter)
                .attachPresenter(new TouchPresenter())
                .attachPresenter(previewPresenter)
                .attachPresenter(repeatPresenter)
                .attachPresenter(new KeyboardMenuPresenter());
        // The attribute set is only valid during inflation, so the presenters that read style
        // attributes are bound now.
        presenterManager.updateAll(attrs);
        presentersBound = true;
        KeyboardLayoutUtils.setListeners(repeatPresenter, previewPresenter);
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Shows another keyboard. Pointers still down are let go without input.
     */
    public void setKeyboard(Keyboard keyboard) {
        clearKeyStates();
        this.keyboard = keyboard;
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        if (keyboard != null) {
            updateKeyParams(keyboard);
        }
        requestLayout();
        invalidateAllKeys();
    }

    /**
     * Whether the shortcut (voice) input can be used; its key is dimmed when it cannot.
     */
    public void setShortcutReady(boolean ready) {
        if (shortcutReady != ready) {
            shortcutReady = ready;
            if (keyboard != null) {
                invalidateKey(keyboard.getKey(CODE_SHORTCUT));
            }
        }
    }

    public KeyDetector getKeyDetector() {
        return keyDetector;
    }

    /**
     * The text sizes and colors the keys of the current keyboard are drawn with.
     */
    public KeyDrawParams getKeyParams() {
        return keyParams;
    }

    public InputActionListener getActionListener() {
        return actionPresenter;
    }

    /**
     * True while there is no laid-out keyboard to take input.
     */
    public boolean isBusy() {
        return keyboard == null || !keyboard.layout.isLoaded();
    }

    /**
     * Puts a touch x inside the view. Negative values mean "no touch point" and are kept.
     */
    public int mapX(int x) {
        if (x < 0) {
            return x;
        }
        return Math.min(x, Math.max(getWidth() - 1, 0));
    }

    /**
     * Puts a touch y inside the view. Negative values mean "no touch point" and are kept.
     */
    public int mapY(int y) {
        if (y < 0) {
            return y;
        }
        return Math.min(y, Math.max(getHeight() - 1, 0));
    }

    /**
     * The tracker of the pointer id, created on first use.
     */
    public KeyboardLayoutUtils getPointerTracker(int id) {
        KeyboardLayoutUtils tracker = pointerTrackers.get(id);
        if (tracker == null) {
            tracker = new KeyboardLayoutUtils(id);
            tracker.setKeyDetector(keyDetector);
            tracker.setActionListener(actionPresenter);
            pointerTrackers.put(id, tracker);
        }
        return tracker;
    }

    /**
     * All trackers created so far, by pointer id.
     */
    public SparseArray<KeyboardLayoutUtils> getPointerTracker() {
        return pointerTrackers;
    }

    /**
     * The tracker at the index (in pointer id order), or null.
     */
    public KeyboardLayoutUtils getTrackerAt(int index) {
        if (index < 0 || index >= pointerTrackers.size()) {
            return null;
        }
        return pointerTrackers.valueAt(index);
    }

    /**
     * Lets go of every pressed key without input and drops pending long presses and repeats.
     */
    public void clearKeyStates() {
        for (int i = 0; i < pointerTrackers.size(); i++) {
            pointerTrackers.valueAt(i).cancelTracking();
        }
        if (keyboard != null) {
            keyboard.setKeyPressed(false);
        }
        invalidateAllKeys();
    }

    /**
     * Closes the key previews, more-keys panel and suggestion preview.
     */
    public void dismissPopups() {
        if (previewPresenter != null) {
            previewPresenter.dismissAll();
        }
        dismissSuggestionPreview(null);
    }

    /**
     * Animates the spacebar after a keyboard was set. With animate and the remote logo animation
     * on, the spacebar fades out and in again and the listener hears about it; otherwise the
     * language name is shown at full strength and then dimmed when the language changed and is
     * the current one, or simply dimmed.
     */
    public void startSpaceAnimation(boolean keyboardIdChange, boolean isCurrentKeyboard, Boolean animate,
                                    Animator.AnimatorListener listener) {
        if (keyboard == null) {
            return;
        }
        if (Boolean.TRUE.equals(animate) && listener != null
                && RemoteConfig.getInstance().getInt("feature_space_new_logo_animation_on", 0) != 0) {
            keyDrawer.animatePress(this, true, listener);
        } else {
            keyDrawer.animateIdle(this, keyboardIdChange, isCurrentKeyboard);
        }
    }

    /**
     * Shows the word of a suggestion above it. x, y and width are the suggestion's place in the
     * suggestion strip; the preview is height tall and overlaps the suggestion by overlap pixels.
     */
    public void showSuggestionPreview(String word, int x, int y, int width, int height, int overlap) {
        if (getWindowToken() == null || word == null) {
            return;
        }
        if (suggestionPreview == null) {
            suggestionPreviewText = new TextView(getContext());
            suggestionPreviewText.setGravity(Gravity.CENTER);
            suggestionPreviewText.setSingleLine(true);
            suggestionPreview = new PopupWindow(suggestionPreviewText,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            suggestionPreview.setTouchable(false);
            suggestionPreview.setClippingEnabled(false);
        }
        suggestionPreviewText.setBackground(ThemeManager.getInstance().getDrawableByName("keyPreviewBG"));
        suggestionPreviewText.setTextColor(keyParams.textColor);
        suggestionPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                keyParams.labelSize > 0 ? keyParams.labelSize : suggestionPreviewText.getTextSize());
        suggestionPreviewText.setText(word);
        suggestionPreviewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int previewWidth = Math.max(width, suggestionPreviewText.getMeasuredWidth());
        int previewHeight = height;

        int[] location = new int[2];
        getLocationInWindow(location);
        int stripTop = location[1] - SuggestionStyler.getSuggestionStripHeight(getContext());
        int previewX = location[0] + x + (width - previewWidth) / 2;
        int previewY = stripTop + y - previewHeight + overlap;

        suggestionPreviewWord = word;
        if (suggestionPreview.isShowing()) {
            suggestionPreview.update(previewX, previewY, previewWidth, previewHeight);
        } else {
            suggestionPreview.setWidth(previewWidth);
            suggestionPreview.setHeight(previewHeight);
            suggestionPreview.showAtLocation(this, Gravity.NO_GRAVITY, previewX, previewY);
        }
    }

    /**
     * Closes the suggestion preview when it shows the given word, or whatever it shows for null.
     */
    public void dismissSuggestionPreview(String word) {
        if (suggestionPreview == null || !suggestionPreview.isShowing()) {
            return;
        }
        if (word == null || word.equals(suggestionPreviewWord)) {
            suggestionPreview.dismiss();
            suggestionPreviewWord = null;
        }
    }

    /**
     * Redraws the key; null is ignored.
     */
    public void invalidateKey(Key key) {
        if (key == null) {
            return;
        }
        int left = getPaddingLeft() + key.getX();
        int top = getPaddingTop() + key.getY();
        invalidate(left, top, left + key.getWidth(), top + key.getHeight());
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    private void updateKeyParams(Keyboard keyboard) {
        // Sizes follow the most common key height, as fractions of it.
        float keyHeight = Math.max(keyboard.mostCommonKeyHeight - keyboard.verticalGap, 0);
        ThemeManager themeManager = ThemeManager.getInstance();
        // A custom theme draws its keys in the font picked in the theme creator, others in the
        // font applied from the font pages.
        com.bralerix.font.FontInfo font = themeManager.getTheme() instanceof com.bralerix.keyboardtheme.theme.CustomThemeResources
                ? ((com.bralerix.keyboardtheme.theme.CustomThemeResources) themeManager.getTheme()).getFont() : null;
        keyParams.typeface = font != null ? font.getTypeface(getContext())
                : com.bralerix.modularization.Font.isSupport() ? com.bralerix.modularization.Font.getInstance().getFontType(getContext()) : Typeface.DEFAULT;
        keyParams.letterSize = keyHeight * 0.55f;
        keyParams.labelSize = keyHeight * 0.32f;
        keyParams.hintLabelSize = keyHeight * 0.25f;
        keyParams.sublabelSize = keyHeight * 0.25f;
        keyParams.previewTextSize = keyHeight * 0.82f;
        // Themes give the key text colour as a colour list (CustomTheme's: pressed and normal).
        android.content.res.ColorStateList keyTextColor = themeManager.getColorStateList("keyTextColor");
        keyParams.textColor = keyTextColor != null ? keyTextColor.getDefaultColor() : Color.WHITE;
        keyParams.functionalTextColor = themeManager.getIntOrDefault("functionalTextColor", keyParams.textColor);
        keyParams.hintLabelColor = themeManager.getIntOrDefault("keyHintLetterColor", Color.GRAY);
        keyParams.sublabelColor = themeManager.getIntOrDefault("keyHintLabelColor", Color.GRAY);
        keyParams.shadowColor = themeManager.getIntOrDefault("keyTextShadowColor", Color.TRANSPARENT);
        keyParams.alpha = 255;

        disabledKeyParams.typeface = keyParams.typeface;
        disabledKeyParams.letterSize = keyParams.letterSize;
        disabledKeyParams.labelSize = keyParams.labelSize;
        disabledKeyParams.hintLabelSize = keyParams.hintLabelSize;
        disabledKeyParams.sublabelSize = keyParams.sublabelSize;
        disabledKeyParams.previewTextSize = keyParams.previewTextSize;
        disabledKeyParams.textColor = keyParams.textColor;
        disabledKeyParams.functionalTextColor = keyParams.functionalTextColor;
        disabledKeyParams.hintLabelColor = keyParams.hintLabelColor;
        disabledKeyParams.sublabelColor = keyParams.sublabelColor;
        disabledKeyParams.shadowColor = keyParams.shadowColor;
        disabledKeyParams.alpha = DISABLED_ALPHA;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = keyboard.width + getPaddingLeft() + getPaddingRight();
        int height = keyboard.height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        keyDrawer.drawRowDividers(keyboard, canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (Key key : keyboard.getKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            boolean disabled = !shortcutReady && key.getCode() == CODE_SHORTCUT;
            canvas.save();
            canvas.translate(paddingLeft + key.getDrawX(), paddingTop + key.getY());
            keyDrawer.drawKey(key, canvas, -1);
            keyDrawer.drawKeyContents(keyboard, key, canvas, disabled ? disabledKeyParams : keyParams, -1);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!presentersBound) {
            // Bound again after a detach; the inflation attributes are gone, so the style
            // defaults apply.
            presenterManager.updateAll(null);
            presentersBound = true;
        }
        KeyboardLayoutUtils.setListeners(repeatPresenter, previewPresenter);
        ThemeManager.getInstance().addFontListener(fontListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeFontListener(fontListener);
        dismissPopups();
        clearKeyStates();
        if (presentersBound) {
            presenterManager.refresh();
            presentersBound = false;
        }
        super.onDetachedFromWindow();
    }
}

/*
 * Shows key-press previews, theme icon and feedback effects, gesture trails and the more-keys
 * panel for a keyboard view by adding them as children of one overlay view, previewPlacer, which
 * is attached to the window's content root only when first needed. onUpdate must run first: it
 * reads styled attributes, builds the overlay with its layout and gesture helpers, creates the
 * view caches and registers on the EventBus, and onRefresh undoes the handler and bus parts.
 * Keyboard callbacks and bus events drive the work, preview views are cached per key or per
 * pointer id, and deferred hiding or icon refresh runs through a Handler. dismissAll tears the
 * cached views down and reports pending keys to the theme.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.common.utils.ViewLayoutUtils;
import com.android.inputmethod.latin.common.utils.WindowUtils;
import com.keyboard.res.KeyboardViewAttrs;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardBuilder;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardView;
import com.bralerix.inputmethod.keyboard.MoreKeysPanel;
import com.bralerix.inputmethod.keyboard.internal.GesturePreviewPlacer;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.PreviewLayoutHelper;
import com.bralerix.inputmethod.keyboard.internal.PreviewParams;
import com.bralerix.inputmethod.keyboard.internal.PreviewPlacerView;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.util2.DensityUtils;
import com.bralerix.widget.MeasureSensitiveTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyPreviewPresenter extends Presenter implements MoreKeysPanel.PanelListener,
        KeyboardLayoutUtils.PreviewListener {

    /**
     * More-keys keyboards built once per key; as a WeakHashMap, an entry can be dropped once its
     * Key is no longer strongly held elsewhere.
     */
    private WeakHashMap<Key, Keyboard> moreKeysCache = DomainListFactory.newWeakHashMap();
    private PreviewPlacerView previewPlacer;
    private GesturePreviewPlacer gesturePlacer;
    private PreviewParams previewParams;
    private PreviewLayoutHelper previewLayoutHelper;

    private MoreKeysPanel moreKeysPanel;
    private KeyboardView keyboardView;
    /**
     * Shared buffer for this view's window position, filled by getLocationInWindow before most
     * uses; showIconPreview reads it without refreshing, so it holds whatever position was stored
     * last.
     */
    private int[] windowLocation;

    /**
     * Previews cached per Key, used while the current theme is a favorite one; hidePreviews(true)
     * releases these to the theme.
     */
    private Map<Key, TextView> keyPreviewViews;
    /**
     * Previews cached per pointer id, used for every other theme; dismissAll leaves these attached
     * and cached.
     */
    private Map<Integer, TextView> codePreviewViews;
    /**
     * One icon view per key for locked themes, built by getIconView and rebound by
     * refreshIconTheme.
     */
    private Map<Key, ImageView> iconPreviews;

    private Drawable keyPreviewBackground;
    private Drawable edgeBackground;

    /**
     * Pixel sizes derived from dp in onUpdate: edge inset 5dp, edge gap 4dp, padding 4.5dp.
     */
    private int previewEdgeInset;
    private int previewEdgeGap;
    private int previewPadding;

    private int previewVerticalOffset;

    private View anchorView;

    /**
     * Set by the latest showPreviewText; scheduleDismiss waits previewAnimDelay only while
     * hasPreviewAnim is true.
     */
    private boolean hasPreviewAnim;
    private long previewAnimDelay;
    /**
     * Favorite-theme previews whose draw delay was zero; the next message 0 hides them and clears
     * the list.
     */
    private List<TextView> fadingPreviews;

    private boolean useKeyTopOffset;
    private View moreKeysContainer;
    /**
     * Selects the taller layout in showPreviewText that bottom-aligns the preview with the key
     * instead of placing it above the key top.
     */
    private boolean isPreviewAboveKey = false;

    /**
     * Set by showIconPreview when the theme reports a non-zero delay; scheduleShow posts nothing
     * while it is false.
     */
    private boolean hasIconAnim;
    private long iconAnimDelay;

    private String themeName = null;
    /**
     * Keys handed to the theme by showFeedbackPreview; the same key is appended on every press,
     * and the list is emptied only in dismissAll after refreshPendingKeys.
     */
    private List<Key> pendingKeys;
    private boolean hasEdgeOffset;

    /**
     * Message 0 runs the deferred preview hide and message 1 the icon rebind; onRefresh removes
     * both kinds.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    hidePreviews(false);
                    break;
                case 1:
                    refreshIconTheme();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * obj must be the AttributeSet the keyboard view was inflated with; the cast fails for any
     * other type.
     */
    @Override
    protected void onUpdate(Object obj) {
        Context context = view.getContext();
        previewEdgeInset = DensityUtils.dpToPx(context, 5.0f);
        previewEdgeGap = DensityUtils.dpToPx(context, 4f);
        AttributeSet attrs = (AttributeSet) obj;
        TypedArray a = context.obtainStyledAttributes(attrs,
                KeyboardViewAttrs.Styleable.MainKeyboardView,
                R.attr.mainKeyboardViewStyle, R.style.MainKeyboardView);
        useKeyTopOffset = a.getBoolean(50, false);
        // A different attribute is read when the current theme id is 2, the same id that selects
        // the compact layouts in showPreviewText and obtainPreviewView.
        previewVerticalOffset = a.getDimensionPixelOffset(ThemeManager.getInstance().getCurrentThemeId() != 2 ? 42 : 43, 0);

        keyboardView = (KeyboardView) view;
        previewParams = new PreviewParams();
        pendingKeys = new ArrayList<>();
        keyPreviewViews = new HashMap<>();
        fadingPreviews = new ArrayList<>();
        codePreviewViews = new HashMap<>();
        iconPreviews = new HashMap<>();

        keyPreviewBackground = ThemeManager.getInstance().getDrawableByName("keyPreviewBG");

        previewPlacer = new PreviewPlacerView(context, attrs);
        previewLayoutHelper = new PreviewLayoutHelper(previewPlacer, a);
        // The layout and gesture helpers both draw inside the one overlay, so they share its
        // attachment and geometry.
        previewPlacer.addLayoutPreview(previewLayoutHelper);
        gesturePlacer = new GesturePreviewPlacer(previewPlacer, a);
        previewPlacer.addGesturePreview(gesturePlacer);
        windowLocation = WindowUtils.newCoordinates();

        int panelViewId = a.getResourceId(49,
                0);
        // One container is inflated here and reused by getMoreKeysPanel for every key, so only one
        // more-keys panel exists at a time.
        moreKeysContainer = LayoutInflater.from(context).inflate(panelViewId, null);
        moreKeysContainer.setBackground(ThemeManager.getInstance().getDrawableByName("android_background"));
        moreKeysContainer.setPadding(0, 0, 0, 0);
        // Recycled only after both helpers and the panel resource id have read from the array;
        // reading from it after this point is not allowed.
        a.recycle();

        // Paired with unregister in onRefresh; a second onUpdate without an onRefresh in between
        // would register this object twice.
        EventBus.getDefault().register(this);
        previewPadding = DensityUtils.dpToPx(context, 4.5f);
    }

    @Override
    protected void onRefresh() {
        // Drops any pending hide or icon refresh so none runs against views of a torn-down
        // keyboard.
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; every event is ignored while the language board is shown, and
     * event.data is cast to the type that matches each event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (KeyboardUiUtil.isLanguageBoardShown()) {
            return;
        }

        if (event.type == KeyboardEvent.EventType.KEYBOARD_SHOW_MORE) {
            showMoreKeysPanel((KeyboardLayoutUtils) event.data);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_SHOW_PANEL) {
            showPanel((MoreKeysPanel) event.data);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_HIDE_PANEL) {
            hidePanel((MoreKeysPanel) event.data);
        } else if (event.type == KeyboardEvent.EventType.KEYBOARD_REFRESH){
            dismissMoreKeysPanel();
        }
    }

    /**
     * For favorite themes, true releases every per-key preview to the theme and hides it, while
     * false hides only the fading ones and empties that list. Otherwise the flag is ignored and
     * every per-pointer preview is hidden.
     */
    @Override
    public void hidePreviews(boolean removeForInvalidLayout) {
        BaseKeyboardTheme keyboardTheme = ThemeManager.getInstance().getTheme();
        if (keyboardTheme != null && keyboardTheme.isFavorite()) {
            if (removeForInvalidLayout) {
                for (TextView preview : keyPreviewViews.values()) {
                    keyboardTheme.onViewReleased(preview);
                    preview.setVisibility(View.INVISIBLE);
                }
            } else {
                for (TextView preview : fadingPreviews) {
                    preview.setVisibility(View.INVISIBLE);
                }
                fadingPreviews.clear();
            }
        } else {
            for (TextView preview : codePreviewViews.values()) {
                preview.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isMoreKeysShowing() {
        return moreKeysPanel != null && moreKeysPanel.isShowingInParent();
    }

    /**
     * Skips the update while the view has no size, or when its top is above a quarter of the
     * screen height; on a 2400 px tall display the limit is 600, so a top at y=500 leaves the
     * overlay geometry unchanged.
     */
    public void updateWindowOffset() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 || h == 0) {
            return;
        }

        view.getLocationInWindow(windowLocation);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        if (WindowUtils.getY(windowLocation) < dm.heightPixels / 4) {
            return;
        }

        previewPlacer.setKeyboardViewGeometry(windowLocation, w, h);
    }

    /**
     * Theme icons and pending keys are reported before the views go away, since both steps iterate
     * the caches cleared below.
     */
    @Override
    public void dismissAll() {
        refreshIconTheme();
        refreshPendingKeys();
        hidePreviews(true);
        for (TextView preview : keyPreviewViews.values()) {
            previewPlacer.removeView(preview);
        }
        for (ImageView icon : iconPreviews.values()) {
            previewPlacer.removeView(icon);
        }
        pendingKeys.clear();
        keyPreviewViews.clear();
        fadingPreviews.clear();
        iconPreviews.clear();
    }

    @Override
    public void clearLayout() {
        previewLayoutHelper.clear();
    }

    /**
     * Redraws only the pressed key rather than the whole keyboard.
     */
    @Override
    public void onKeyPressed(Key key) {
        keyboardView.invalidateKey(key);
    }

    /**
     * Text and point are passed empty because the tracker's key supplies both the label and the
     * geometry in showPreviewText.
     */
    @Override
    public void showKeyPreview(KeyboardLayoutUtils tracker) {
        if (KeyboardUiUtil.isLanguageBoardShown()) {
            return;
        }

        showPreviewText(tracker, null, 0, 0, 0, 0, 0);
    }

    /**
     * Delay is the theme's draw delay when the last preview animated, else 70 ms; for example a
     * 300 ms draw delay hides after 300 ms. A value of -1 posts nothing, leaving the preview
     * visible.
     */
    @Override
    public void scheduleDismiss(KeyboardLayoutUtils tracker) {
        Message msg = uiHandler.obtainMessage(0);
        long delay = hasPreviewAnim ? previewAnimDelay : 0L;
        if (delay == 0L) {
            delay = 70L;
        }
        if (delay != -1L) {
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Works only after showIconPreview stored a non-zero delay; a zero delay is replaced by 70 ms
     * and -1 posts nothing.
     */
    @Override
    public void scheduleShow(KeyboardLayoutUtils tracker) {
        if (!hasIconAnim) {
            return;
        }

        Message msg = uiHandler.obtainMessage(1);
        long delay = iconAnimDelay;
        if (delay == 0L) {
            delay = 70L;
        }
        if (delay != -1L) {
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Attaches the overlay first so the layout helper draws into a view that is in the window.
     */
    @Override
    public void onKeyReleased(KeyboardLayoutUtils tracker) {
        ensureAttached();
        previewLayoutHelper.updatePreview(tracker);
    }

    /**
     * Cancels tracking on every active pointer tracker.
     */
    @Override
    public void closeAllPreviews(MoreKeysPanel panel) {
        SparseArray<KeyboardLayoutUtils> trackers = KeyboardUiUtil.getPointerTracker();
        if (trackers != null) {
            int i = 0;
            while (i < trackers.size()) {
                trackers.valueAt(i++).cancelTracking();
            }
        }
    }

    /**
     * A panel other than the current one is removed directly; then the current panel is removed
     * and cleared if it is showing.
     */
    @Override
    public void hidePanel(MoreKeysPanel panel) {
        if (panel != null && moreKeysPanel != panel) {
            previewPlacer.removeView(panel.getContainerView());
        }

        dismissMoreKeysPanel();
    }

    /**
     * Detaches the container from any old parent first, because adding a view that already has a
     * parent throws IllegalStateException.
     */
    @Override
    public void showPanel(MoreKeysPanel panel) {
        ensureAttached();
        if (panel.isShowingInParent()) {
            panel.removeFromParent();
        }

        previewPlacer.addView(panel.getContainerView());
        moreKeysPanel = panel;
    }

    /**
     * Places a preview for the tracker's key, or for free text at the given point and size when
     * tracker is null. With popups off or no preview background, only previewParams.offsetY is
     * set, which showMoreKeysPanel still reads for its panel position.
     */
    public void showPreviewText(KeyboardLayoutUtils tracker, String previewText, int pointX, int pointY, int width, int height, int previewTextSize) {
        long startTime = SystemClock.elapsedRealtime();
        Keyboard keyboard = keyboardView.getKeyboard();
        if (!((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).isPopupOn() || keyPreviewBackground == null) {
            previewParams.offsetY = -keyboard.verticalGap;
            return;
        }
        Key key = null;
        String displayLabel = previewText;
        if (tracker != null) {
            key = tracker.getKey();
            if (key == null) {
                return; //悬浮框不展示
            }
            // The key's own preview label replaces any passed text; a null label sends
            // obtainPreviewView to the icon path.
            displayLabel = key.getPreviewLabel();
        }

        int keyWidth = width;
        int keyHeight = height;
        int keyLeft = pointX;
        int keyTop = pointY;
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        boolean isFavoriteTheme = false;
        if (theme != null && theme.isFavorite()) {
            theme.onRepeat(theme.getStartDelay());
            isFavoriteTheme = true;
        }
        // Without a favorite theme the view is cached by pointer id, and free-text calls use id 0,
        // so they share pointer 0's view.
        TextView previewView = obtainPreviewView(key,
                tracker != null ? tracker.pointerId : 0, isFavoriteTheme, displayLabel, previewTextSize);
        // Key geometry overrides the passed point and size whenever a key is present.
        if (key != null) {
            keyWidth = key.getWidth();
            keyHeight = key.getHeight();
            keyLeft = key.getX();
            keyTop = key.getY();
        }

        int previewWidth;
        int previewHeight;
        int previewX;
        int previewY;
        // Example: key 100x150, gap 10, padding 12 gives width 130+24=154 and height
        // (160*2+22.5)=342, with 171 px bottom padding pushing the text into the upper half.
        if (isPreviewAboveKey) {
            previewWidth = (int) (keyWidth * 1.3) + (2 * previewPadding);
            previewHeight = (int) ((keyHeight + keyboard.verticalGap) * 2 + (keyHeight * 0.15f));
            previewView.setPadding(0, 0, 0, previewHeight / 2);
            if (ThemeManager.getInstance().getCurrentThemeId() == 2) {
                previewParams.width = keyWidth;
                previewParams.height = keyHeight;
                previewParams.offsetY = previewVerticalOffset;
                previewWidth = keyWidth + (2 * previewPadding);
                previewHeight = keyHeight * 2;
            } else {
                previewParams.width = (int) (keyWidth * 1.3);
                previewParams.height = (int) (keyHeight * 1.3 + keyboard.verticalGap * 0.3);
                previewParams.offsetY = -keyboard.verticalGap;
            }

            view.getLocationInWindow(windowLocation);
            // Centers on the key in window coordinates; with width 154 and key width 100, x =
            // keyLeft - 27 + window X.
            previewX = (keyLeft - (previewWidth - keyWidth) / 2) + WindowUtils.getX(windowLocation);

            // 预览超出右侧边界
            if (previewX > view.getWidth() - previewWidth + WindowUtils.getX(windowLocation)) {
                Drawable previewBg = null;
                if ("Material Dark".equals(themeName)) {
                    previewBg = view.getResources().getDrawable(R.drawable.keyboard_key_feedback_android_test_a_right);
                } else if ("Concise".equals(themeName)) {
                    previewBg = view.getResources().getDrawable(R.drawable.keyboard_key_feedback_concise_test_a_right);
                }
                if (previewBg != null) {
                    previewView.setBackground(previewBg);
                }
            }

            // Bottom-aligns the preview with the key bottom, then applies the attribute offset and
            // the window Y.
            previewY = (keyTop + keyHeight) - previewHeight + previewVerticalOffset
                    + WindowUtils.getY(windowLocation);
            // Free-text previews have no key under the finger, so they are raised by one more key
            // height.
            if (tracker == null) {
                previewY -= keyHeight;
            }
        } else {
            // Example: key 100x150 with gap 10 gives a 130x208 preview.
            previewWidth = (int) (keyWidth * 1.3);
            previewHeight = (int) ((keyHeight + keyboard.verticalGap) * 1.3);
            if (ThemeManager.getInstance().getCurrentThemeId() == 2) {
                previewParams.width = keyWidth;
                previewParams.height = keyHeight;
                previewParams.offsetY = previewVerticalOffset;
                previewWidth = keyWidth;
                previewHeight = keyHeight * 2;
            } else {
                previewParams.width = (int) (keyWidth * 1.3);
                previewParams.height = previewHeight - keyboard.verticalGap;
                previewParams.offsetY = -keyboard.verticalGap;
            }

            // With edge offset the width becomes the key width plus two insets minus 2; a 100 px
            // key with a 15 px inset gives 128.
            int keyWidth2 = hasEdgeOffset ? 2 * previewEdgeInset + keyWidth - 2 : previewWidth;
            view.getLocationInWindow(windowLocation);
            // Clamped so the left edge is not below 0 and the right edge does not pass the view's
            // right edge in window coordinates.
            previewX = Math.max(keyLeft - (keyWidth2 - keyWidth) / 2 + WindowUtils.getX(windowLocation), 0);
            previewX = Math.min(view.getWidth() - keyWidth2 + WindowUtils.getX(windowLocation), previewX);
            previewY = keyTop - previewHeight + previewVerticalOffset
                    + WindowUtils.getY(windowLocation);
            if (tracker == null) {
                previewY -= keyHeight;
            }

            // Theme id 2 moves the preview down one key height; other themes grow the height by
            // the bottom padding minus the gap.
            if (ThemeManager.getInstance().getCurrentThemeId() == 2) {
                previewY += keyHeight;
            } else {
                previewHeight = previewHeight + previewView.getPaddingBottom() - keyboard.verticalGap;
            }

            previewWidth = keyWidth2;
        }

        // A preview clamped to the left edge is pushed out by the inset, so the inset margin lies
        // past the screen edge.
        if (hasEdgeOffset && previewX == 0) {
            previewX = -previewEdgeInset;
        }

        // A preview clamped to the right edge gets the edge background and moves right by
        // previewEdgeGap.
        if (hasEdgeOffset && previewX == view.getWidth() - previewWidth + WindowUtils.getX(windowLocation)) {
            previewView.setBackground(edgeBackground);
            previewX = view.getWidth() - previewWidth + WindowUtils.getX(windowLocation) + previewEdgeGap;
        }

        // Animation state is reset on every call; a non-zero favorite-theme draw delay makes
        // scheduleDismiss wait that long. A zero delay queues the view for the next message 0 and
        // cancels any hide already pending.
        boolean hasTimeoutAfter = false;
        long duration = 0;
        hasPreviewAnim = false;
        previewAnimDelay = 0;
        if (theme != null && isFavoriteTheme) {
            duration = theme.getDrawDelay(key, previewView);
            if (duration != 0) {
                hasTimeoutAfter = true;
                previewAnimDelay = duration;
            } else {
                fadingPreviews.add(previewView);
                uiHandler.removeMessages(0);
            }
            hasPreviewAnim = hasTimeoutAfter;
        }

        // Layout params set by placeViewAt give the view its real size, replacing the zero size
        // from attachToPlacer.
        ViewLayoutUtils.placeViewAt(previewView, previewX, previewY, previewWidth, previewHeight);
        previewView.setVisibility(View.VISIBLE);
        PerformanceTracker.getInstance().record(4, (int) (SystemClock.elapsedRealtime() - startTime));
    }

    /**
     * Runs only for locked themes; the theme is ticked even when the tracker has no key.
     */
    @Override
    public void showIconPreview(KeyboardLayoutUtils tracker) {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme == null || !theme.isLocked()) {
            return;
        }

        theme.onTick(theme.getDurationMillis());
        Key key = null;
        if (tracker != null) {
            key = tracker.getKey();
        }
        if (key == null) {
            return;
        }

        hasIconAnim = false;
        iconAnimDelay = 0L;
        ImageView iconView = getIconView(key);
        int keyWidth = key.getWidth();
        int keyHeight = key.getHeight();
        int keyLeft = key.getX();
        int keyTop = key.getY();
        int iconLeft = keyLeft + WindowUtils.getX(windowLocation);
        // Passes the key center in window coordinates from the stored windowLocation, which this
        // method does not refresh.
        long delay = theme.getDrawDelayAt(key, iconView, keyWidth / 2 + iconLeft,
                keyTop + WindowUtils.getY(windowLocation) + keyHeight / 2, keyWidth, keyHeight);
        // A zero delay leaves hasIconAnim false, so scheduleShow posts no refresh.
        if (delay == 0L) {
            return;
        }
        hasIconAnim = true;
        iconAnimDelay = delay;
        // Cancels a refresh still pending from an earlier key; scheduleShow posts a new one.
        uiHandler.removeMessages(1);
    }

    /**
     * Runs only for downloadable themes; one anchor view is created lazily and shared by every key
     * bound here.
     */
    @Override
    public void showFeedbackPreview(KeyboardLayoutUtils tracker) {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme == null || !theme.isDownloadable()) {
            return;
        }

        theme.onTimeout(theme.getFadeDuration());
        Key key = null;
        if (tracker != null) {
            key = tracker.getKey();
        }
        if (key == null) {
            return;
        }

        if (anchorView == null) {
            anchorView = new View(view.getContext());
        }
        pendingKeys.add(key);
        // The listener redraws the whole input root on press and every key on release.
        theme.bindKeyActionListener(key, anchorView, new BaseKeyboardTheme.KeyActionListener() {
            @Override
            public void onKeyPressed(Key key) {
                InputRootView rootView = KeyboardUiUtil.getInputRootView();
                if (rootView != null) {
                    rootView.invalidate();
                }
            }

            @Override
            public void onKeyReleased(Key key) {
                if (keyboardView != null) {
                    keyboardView.invalidateAllKeys();
                }
            }
        });
    }

    @Override
    public void onGesturePreview(KeyboardLayoutUtils tracker,
                                 boolean shouldDism) {
        ensureAttached();
        // With the remote flag at its default of 1 every pointer shows a trail; any other value
        // limits trails to pointer 0.
        if (RemoteConfig.getInstance().getInt("show_single_gesture", 1) == 1 || tracker.pointerId == 0) {
            gesturePlacer.showGesturePreview(tracker);
        }
    }

    /**
     * localKeyMap picks the per-key cache, else the per-code cache. A new view is attached to the
     * overlay before caching; a reused one gets the normal background back, since showPreviewText
     * may have swapped in an edge or right-side background.
     */
    private TextView obtainPreviewView(Key key, int code,
                                       boolean localKeyMap, String previewText, float textSize) {
        TextView previewView = localKeyMap ? keyPreviewViews.get(key) : codePreviewViews.get(code);
        if (previewView == null) {
            previewView = new MeasureSensitiveTextView(view.getContext());
            int gravity = ThemeManager.getInstance().getCurrentThemeId() == 2 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
            previewView.setGravity(gravity);
            previewView.setMinWidth(DensityUtils.dpToPx(view.getContext(), 32f));
            previewView.setBackground(keyPreviewBackground);
            previewView.setTextColor(ThemeManager.getInstance().getResourceId("keyPreviewTextColor"));

            attachToPlacer(previewView);
            if (localKeyMap) {
                keyPreviewViews.put(key, previewView);
            } else {
                codePreviewViews.put(Integer.valueOf(code), previewView);
            }
        } else {
            Drawable background = previewView.getBackground();
            if (background != keyPreviewBackground) {
                previewView.setBackground(keyPreviewBackground);
            }
        }

        // Text clears any compound drawable left from an icon preview. With a key, size and
        // typeface come from the key's params, with the default typeface while a cool font style
        // is set. Without a key, a size that is not positive, NaN included, falls back to the
        // keyboard default.
        if (previewText != null) {
            KeyDrawParams keyParams = keyboardView.getKeyParams();
            if (key != null) {
                textSize = key.selectPreviewTextSize(keyParams);
                previewView.setTypeface(CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle()) ? Typeface.DEFAULT : key.selectPreviewTypeface(keyParams));
            } else if (!(textSize > 0)) {
                textSize = keyParams.previewTextSize;
            }

            previewView.setCompoundDrawables(null, null, null, null);
            previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            previewView.setText(previewText);
        } else if (key != null) {
            previewView.setCompoundDrawables(null, null, null, key.getPreviewIcon(keyboardView.getKeyboard().iconsSet));
            previewView.setText(null);
        }

        previewView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return previewView;
    }

    /**
     * Returns null for keys without more keys. Otherwise the keyboard built for that key is reused
     * and set into the one shared container, which is measured before it is returned.
     */
    private MoreKeysPanel getMoreKeysPanel(Key key, Context context) {
        if (key.getMoreKeys() == null) {
            return null;
        }

        Keyboard moreKeysKeyboard = moreKeysCache.get(key);
        if (moreKeysKeyboard == null) {
            Keyboard keyboard = new MoreKeysKeyboardBuilder.Builder(context,
                    key, keyboardView, previewParams).build();
            moreKeysCache.put(key, keyboard);
            moreKeysKeyboard = keyboard;
        }

        View container = moreKeysContainer;
        MoreKeysKeyboardView moreKeysView = (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
        moreKeysView.setKeyboard(moreKeysKeyboard);
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return moreKeysView;
    }

    /**
     * Does nothing when no panel is showing, so a stored panel that is no longer in its parent
     * stays referenced.
     */
    private void dismissMoreKeysPanel() {
        if (isMoreKeysShowing()) {
            previewPlacer.removeView(moreKeysPanel.getContainerView());
            moreKeysPanel = null;
        }
    }

    /**
     * Previews are hidden before the panel opens so they do not cover it.
     */
    private void showMoreKeysPanel(KeyboardLayoutUtils tracker) {
        hidePreviews(true);

        Key key = tracker.getKey();
        Context context = view.getContext();
        MoreKeysPanel moreKeysPanel = getMoreKeysPanel(key, context);
        if (moreKeysPanel == null) {
            return;
        }

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("code", String.valueOf(key.getCode()));
        if (!TextUtils.isEmpty(key.getOutputText())) {
            extras.put("symbol", key.getOutputText());
        }

        TraceLogger.logEvent(context, "keyboard", "extend_open", "item", extras);

        int[] lastCoords = WindowUtils.newCoordinates();
        tracker.getLastCoordinates(lastCoords);
        KeyboardSettings settings = ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING));
        boolean disableKeyTopOffset = !settings.isPopupOn() ||
                key.shouldCenterMoreKeys();
        // Centers on the finger's last x when useKeyTopOffset is set and popups are off or the key
        // centers its more keys; otherwise on the key's drawn center.
        int centerX = useKeyTopOffset && disableKeyTopOffset ? WindowUtils.getX(lastCoords) : key.getDrawX() + key.getDrawWidth() / 2;
        // offsetY comes from the latest showPreviewText, so the panel's vertical anchor follows
        // the last preview layout.
        int centerY = previewParams.offsetY + key.getY();
        moreKeysPanel.showMoreKeysPanel(view, this, centerX, centerY, keyboardView.getActionListener());
        tracker.onShowMoreKeysPanel(moreKeysPanel);
    }

    /**
     * Each key gets one icon view, attached on creation and re-measured on every call.
     */
    private ImageView getIconView(Key key) {
        ImageView iconView = iconPreviews.get(key);
        if (iconView == null) {
            iconView = new ImageView(view.getContext());
            attachToPlacer(iconView);
            iconPreviews.put(key, iconView);
        }

        iconView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return iconView;
    }

    /**
     * Adds the overlay to the content root once, only after the view has a size and its top is at
     * or below a quarter of the screen height. Otherwise it returns quietly, and children added by
     * attachToPlacer wait in the detached overlay.
     */
    private void ensureAttached() {
        if (previewPlacer.getParent() != null) {
            // 已经attach
            return;
        }

        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 || h == 0) {
            // 键盘尚未绘制完成
            return;
        }

        view.getLocationInWindow(windowLocation);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        if (WindowUtils.getY(windowLocation) < dm.heightPixels / 4) {
            // 键盘顶部高于屏幕高度的四分之一时不添加
            return;
        }

        ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        if (content != null) {
            content.addView(previewPlacer);
            previewPlacer.setKeyboardViewGeometry(windowLocation, w, h);
        }
    }

    /**
     * Children start with zero-size layout params; placeViewAt sets their real size and position
     * later.
     */
    private void attachToPlacer(View view) {
        ensureAttached();
        PreviewPlacerView placer = previewPlacer;
        ViewGroup.LayoutParams lp = ViewLayoutUtils.newLayoutParams(placer, 0, 0);
        placer.addView(view, lp);
    }

    /**
     * Rebinds every cached icon to a locked theme; called by message 1 and by dismissAll.
     */
    private void refreshIconTheme() {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null && theme.isLocked()) {
            for (ImageView icon : iconPreviews.values()) {
                theme.onViewBound(icon);
            }
        }

    }

    /**
     * Tells a downloadable theme that every key bound in showFeedbackPreview was released, once
     * per entry, duplicates included.
     */
    private void refreshPendingKeys() {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null && theme.isDownloadable()) {
            for (Key key : pendingKeys) {
                theme.onKeyReleased(key);
            }
        }

    }
}

/*
 * Shows a keyboard popup with its own emoji-aware text box, which widens over its left tool
 * buttons and narrows back. The popup can render the typed text as a PNG image to share, and it
 * commits the plain text back into the host editor when it closes. applyIntent registers for
 * EventBus events and sets sharePending. createView must run before anything else, because it
 * stores the context and container and adds the spacer the popup is bottom-aligned to. onShow
 * restores the draft from the current input connection, expands at once and focuses the box; after
 * that, text changes drive expansion, collapse, commit and dismissal. commitDraft clears
 * sharePending so that onHide does not commit a second time, and onDestroy unregisters from
 * EventBus and removes the spacer.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji.KikaCustomEmoji;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji.KikaCustomEmojiEditText;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.FileIO;
import com.bralerix.util2.NetworkUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KikaCustomEmojiPopup extends Module implements View.OnClickListener, KikaCustomEmojiEditText.TextChangeListener {

    public static final String TAG = "c";
    /**
     * Root of the inflated layout. restoreDraftText gives its RelativeLayout params an
     * ALIGN_BOTTOM rule that points at the spacer.
     */
    private View popupView;
    /**
     * Taken from the parent in createView and null before that, so every width, dimension and
     * handler helper below needs createView to have run first.
     */
    private Context context;

    /**
     * Wrapper around the edit text whose layout width is set to the collapsed or expanded width,
     * or to animated values between the two.
     */
    private View editTextLayout;
    private KikaCustomEmojiEditText editText;

    // left tools
    private View rightArrowButton;
    private View addButton;
    private View cameraButton;
    private View pictureButton;
    private View micButton;

    // right tools
    private View rightToolsLayout;
    private View emojiButton;
    private View sendButton;
    private View likeButton;

    /**
     * Set true by applyIntent and cleared by commitDraft. onHide commits the text itself only
     * while this is still true, so one draft is not committed by both paths.
     */
    private boolean sharePending;
    /**
     * Set at the start of expand or collapse, before any animation ends, so a repeated call during
     * the 100 ms animation returns through its early branch.
     */
    private boolean expanded;

    private Space spacer;
    /**
     * Id under which the popup's ALIGN_BOTTOM rule refers to the spacer.
     */
    private int spacerId;
    /**
     * Parent passed to createView. The spacer code casts child params to
     * RelativeLayout.LayoutParams, so this parent must be a RelativeLayout.
     */
    private ViewGroup container;

    /**
     * Callback run once a width change or a share has finished. expand and collapse call it at
     * once when the state already matches.
     */
    private interface OnAnimationDone {
        void onFinished();
    }

    /*
     * --- UI
     */

    private int getCollapsedWidth() {
        // Collapsed width is the screen width minus the whole left tools layout, its left margin
        // and the right button block. For example, 1080 − (300 + 20 + 150) = 610 px.
        int screenWidth = NetworkUtils2.getScreenWidth(context);
        int leftToolsLayoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_left_tools_layout_width);
        int leftToolsLayoutMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_left_tools_layout_margin_left);
        // tools total width
        leftToolsLayoutWidth += (leftToolsLayoutMarginLeft + getRightButtonsWidth());

        return screenWidth - leftToolsLayoutWidth;
    }

    /**
     * Expanded width subtracts only one left button instead of the whole tools layout, so the box
     * covers the other tools. For example, 1080 − (100 + 20 + 150) = 810 px.
     */
    private int getExpandedWidth() {
        int screenWidth = NetworkUtils2.getScreenWidth(context);
        int leftButtonWidth = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_left_button_width);
        int leftToolsLayoutMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_left_tools_layout_margin_left);
        // tools total width
        leftButtonWidth += (leftToolsLayoutMarginLeft + getRightButtonsWidth());

        return screenWidth - leftButtonWidth;
    }

    /**
     * Right button width plus the edit text layout's right margin; both width helpers subtract
     * this.
     */
    private int getRightButtonsWidth() {
        int rightButtonWidth = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_right_button_width);
        int editTextLayoutMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_edit_text_layout_margin_right);
        rightButtonWidth += editTextLayoutMarginRight;

        return rightButtonWidth;
    }

    /*
     * --- logic
     */

    private String getSendText() {
        // The edit text is null before createView, so callers then get an empty string.
        if (editText == null) {
            return "";
        }
        String str = editText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // remove custom emoji text
        ArrayList<KikaCustomEmoji> list = CustomEmojiManager.getInstance().getCustomEmojis();
        // Matches tokens made of letters and digits wrapped in "{[(" and ")]}". A matched token is
        // removed only when it equals the text of a known custom emoji; other tokens stay.
        Pattern pattern = Pattern.compile("\\{\\[\\([a-zA-Z0-9]+\\)\\]\\}");
        Matcher matcher = pattern.matcher(str);
        // The matcher scans the original string while str shrinks. Each find removes the first
        // remaining copy, so "hi{[(a1)]}{[(a1)]}" with a1 known becomes "hi".
        while (matcher.find()) {
            String emojiText = matcher.group();
            for (KikaCustomEmoji emoji : list) {
                if (emoji.getText().equals(emojiText)) {
                    // remove
                    str = str.replaceFirst(Pattern.quote(emojiText), "");
                    break;
                }
            }
        }

        return str;
    }

    /**
     * Returns an empty path when no share directory is available. Only the path is built here; no
     * file is created.
     */
    private String getSharePngPath() {
        String sharedFilePath = FileIO.getShareDirPath(AppContext.getContext());
        if (sharedFilePath == null)
            return "";
        File file = new File(sharedFilePath, createPngFileName());
        return file.getAbsolutePath();
    }

    private String createPngFileName() {
        // The pattern runs down to milliseconds, so two shares in the same second still get
        // different file names. Locale.ENGLISH keeps the digits ASCII on every device locale.
        String pattern = "yyyyMMdd_HHmmssSSS";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern, Locale.ENGLISH);
        String timeStamp = simpleDateFormat.format(new Date());
        String s = timeStamp + ".png";
        return s;
    }

    /**
     * Disables send, then renders the text to a bitmap off the main thread, saves it as a PNG and
     * shares it. A null or zero-size bitmap, or any exception, leads to a share with an empty
     * path; onDone is still posted to the main looper in every case.
     */
    private void shareTextAsImage(final OnAnimationDone onDone) {
        sendButton.setClickable(false);
        // Copies the text on the calling thread, so the clear done later by clearAndCollapse
        // cannot change the image being rendered.
        final CharSequence textSnapshot = new SpannableStringBuilder(editText.getText());
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    /*
                     * For render textView to bitmap.
                     */
                    KikaCustomEmojiEditText emojiText = new KikaCustomEmojiEditText(context, null);
                    // padding
                    int sharePaddingHorizontal = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_share_padding_horizontal);
                    int sharePaddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_share_padding_vertical);
                    // share max width
                    int textWidth = (int) (NetworkUtils2.getScreenWidth(context) * 0.666666f);
                    emojiText.setWidth(textWidth);
                    emojiText.setPadding(sharePaddingHorizontal, sharePaddingVertical, sharePaddingHorizontal, sharePaddingVertical);
                    // background
                    emojiText.setBackgroundColor(Color.TRANSPARENT);
                    emojiText.setTextColor(Color.BLACK);
                    float textSize = context.getResources().getDimension(R.dimen.kika_custom_emoji_fb_messager_share_text_size);
                    emojiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    int gravity = Gravity.LEFT;
                    float emojiTextWidth = Layout.getDesiredWidth(textSnapshot, emojiText.getPaint());
                    // Text whose single-line width fits inside the padded width is right-aligned;
                    // longer text stays left-aligned and wraps. With a width of 719 and 24 px
                    // padding, 671 px are left, so 300 px of text goes right and 700 px goes left.
                    if ((textWidth - 2 * sharePaddingHorizontal) > emojiTextWidth) {
                        gravity = Gravity.RIGHT;
                    }

                    emojiText.setText(textSnapshot);
                    emojiText.setGravity(gravity);
                    emojiText.setDrawingCacheEnabled(true);
                    // setWidth fixes the TextView width, so the unspecified specs only let the
                    // height grow to fit the wrapped lines before layout.
                    emojiText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    emojiText.layout(0, 0, emojiText.getMeasuredWidth(), emojiText.getMeasuredHeight());
                    emojiText.buildDrawingCache(true);
                    Bitmap bitmap = emojiText.getDrawingCache(true);
                    if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                        shareAndNotify("");
                        return;
                    }
                    String imagePath = getSharePngPath();
                    BitmapUtils.saveAsPng(bitmap, imagePath);

                    // The cache bitmap is released only after the PNG has been written from it.
                    emojiText.setDrawingCacheEnabled(false);
                    bitmap.recycle();

                    shareAndNotify(imagePath);
                } catch (Exception e) {
                    Log.e(TAG, "Kika Custom Emoji generateAndSharePngImage Exception:" + e.toString());
                    shareAndNotify("");
                }
            }

            // Shares the image path into the current editor's package, then hands onDone to the
            // main thread, because the callback changes views.
            private void shareAndNotify(String imagePath) {
                GifShareUtils.shareMediaUrlOptional(AppContext.getContext(), imagePath, LatinIME.getInstance().getCurrentInputEditorInfo().packageName, "", "", false);
                // handler
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDone != null)
                            onDone.onFinished();
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the right arrow and marks the state expanded before any animation. Without animation
     * it jumps straight to the expanded width with the open hint and up to 6 lines. With animation
     * it runs a 100 ms int animation from the collapsed to the expanded width.
     */
    private void expand(boolean showAnimation, OnAnimationDone onDone) {
        if (expanded) {
            if (onDone != null)
                onDone.onFinished();
            // already expanded
            return;
        }
        int collapsedWidth = getCollapsedWidth();
        int expandedWidth = getExpandedWidth();
        expanded = true;
        rightArrowButton.setVisibility(View.VISIBLE);
        if (!showAnimation) {
            editTextLayout.getLayoutParams().width = expandedWidth;
            editText.setHint(R.string.kika_custom_emoji_edit_text_open_hint);
            editText.setMaxLines(6);
            editTextLayout.requestLayout();
            if (onDone != null)
                onDone.onFinished();
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedWidth, expandedWidth);
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int tempValue = (Integer) animation.getAnimatedValue();

                // Each frame is posted to the main looper. Only the frame whose value equals
                // expandedWidth sets the open hint and 6 lines and calls onDone; earlier frames
                // clear the hint and keep a single line.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editTextLayout.getLayoutParams().width = tempValue;

                        if (tempValue == expandedWidth) {
                            editText.setHint(R.string.kika_custom_emoji_edit_text_open_hint);
                            editText.setMaxLines(6);
                            if (onDone != null)
                                onDone.onFinished();
                        } else {
                            editText.setHint("");
                            editText.setMaxLines(1);
                        }

                        editTextLayout.requestLayout();
                    }
                });
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of expand: hides the arrow and narrows the box to the collapsed width. The box keeps
     * one line on every frame and gets the close hint only on the final frame.
     */
    private void collapse(boolean showAnimation, OnAnimationDone onDone) {
        if (!expanded) {
            if (onDone != null)
                onDone.onFinished();
            // already collapsed
            return;
        }
        int collapsedWidth = getCollapsedWidth();
        int expandedWidth = getExpandedWidth();
        expanded = false;
        rightArrowButton.setVisibility(View.GONE);
        if (!showAnimation) {
            editTextLayout.getLayoutParams().width = collapsedWidth;
            editText.setHint(R.string.kika_custom_emoji_edit_text_close_hint);
            editText.setMaxLines(1);
            editTextLayout.requestLayout();
            if (onDone != null)
                onDone.onFinished();
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedWidth, collapsedWidth);
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int tempValue = (Integer) animation.getAnimatedValue();

                // onDone runs only from the frame whose value equals collapsedWidth.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editTextLayout.getLayoutParams().width = tempValue;

                        if (tempValue == collapsedWidth) {
                            editText.setHint(R.string.kika_custom_emoji_edit_text_close_hint);
                            if (onDone != null)
                                onDone.onFinished();
                        } else {
                            editText.setHint("");
                        }
                        editText.setMaxLines(1);
                        editTextLayout.requestLayout();
                    }
                });
            }
        });
        valueAnimator.start();
    }

    // invisible anchor view that the popup aligns its bottom to
    private void addSpacer() {
        // Keeps a single spacer per module; a repeated createView reuses the spacer it has and its
        // id.
        if (spacer != null)
            return;

        spacer = new Space(context);
        // Random id in the range 0 to Integer.MAX_VALUE − 1, used only to link the popup's
        // ALIGN_BOTTOM rule to this view.
        spacerId = new Random().nextInt(Integer.MAX_VALUE);
        spacer.setId(spacerId);
        container.addView(spacer);

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) spacer.getLayoutParams();
        // Top margin is the computed offset plus the popup height minus one pixel, so the spacer's
        // bottom edge gives the line the popup bottom aligns to.
        lps.topMargin = computeSpacerTopMargin() + getViewHeight() - 1;
    }

    private void restoreDraftText() {
        // Binds the popup bottom to the spacer, expands without animation, and copies the whole
        // text of the current connection into the box. The change listener is attached only after
        // that restore.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
        lps.addRule(RelativeLayout.ALIGN_BOTTOM, spacerId);
        editTextLayout.getLayoutParams().width = getExpandedWidth();

        String oldText = InputManager.getInstance().getConnection().getAllText();
        String text = InputManager.getInstance().getTextBeforeCursor();

        expand(false, null);

        if (!TextUtils.isEmpty(oldText)) {
            editText.setText(oldText);
            // Puts the cursor where it was in the host field. For example, all text "hello world"
            // with "hello" before the cursor gives selection 5.
            editText.setSelection(text.length());
        }

        editText.setTextChangeListener(this);
    }

    /**
     * Sends input into the edit text through InputEditorInfoHolder. After 200 ms it requests focus
     * and simulates a click, which reaches onClick and expands the box when it is collapsed.
     */
    private void focusEditText() {
        InputEditorInfoHolder.getInstance().startSearchInput(editText);
        // request focus on the edit text after a short delay
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.callOnClick();
            }
        }, 200);
    }

    /**
     * Undoes the redirection set up by focusEditText.
     */
    private void releaseKeyboardLock() {
        InputEditorInfoHolder.getInstance().clearEditorInfo();
    }

    /**
     * Called when expanded text holds no custom emoji: commits the plain text now, then dismisses
     * the popup 300 ms later.
     */
    private void showEmojiPanelDelayed() {
        sendButton.setClickable(false);

        commitDraft();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUiUtil.dismissModule(ModuleType.POPUP_KIKA_CUSTOM_EMOJI);
            }
        },300);
    }

    /**
     * Detaches the listener before clearing, so the empty text cannot come back into
     * onCustomEmojiChanged. After the animated collapse, it commits at 10 ms and dismisses at 310
     * ms. Since commitDraft delays by another 100 ms, that commit lands at about 110 ms, before
     * the dismissal.
     */
    private void clearAndCollapse() {
        sendButton.setClickable(false);
        editText.setTextChangeListener(null);
        editText.setText("");
        collapse(true, new OnAnimationDone() {
            @Override
            public void onFinished() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitDraft();
                    }
                }, 10);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUiUtil.dismissModule(ModuleType.POPUP_KIKA_CUSTOM_EMOJI);
                    }
                }, 310);
            }
        });
    }

    /**
     * Order matters: the editor lock and the override connection are cleared before the text is
     * read. The commit is posted 100 ms later, and clearing sharePending stops onHide from
     * committing again.
     */
    private void commitDraft() {
        // 1.release editText focus
        releaseKeyboardLock();

        // 2.reset inputConnection
        InputManager.getInstance().getConnection().setOverrideConnection(null);

        // 3.get the text without custom emoji codes
        String content = getSendText();

        // content is read before the delay, so edits made during those 100 ms are not included.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputManager.getInstance().commitText(content);
            }
        },100);

        sharePending = false;
    }

    /*
     * --------- statistics ------------
     */

    private void logPopupShow() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "pop", "show", null);
    }

    private void logAddClick() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "click_add_button", "click", null);
    }

    private void logCameraClick() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "click_camera_button", "click", null);
    }

    private void logPictureClick() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "click_picture_button", "click", null);
    }

    private void logMicClick() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "click_mic_button", "click", null);
    }

    private void logEmojiClick() {
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "click_emoji_button", "click", null);
    }

    private void logSendClick() {
        // Reports the total and per-emoji custom emoji counts of the text being sent, read before
        // shareTextAsImage starts.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("total_count", String.valueOf(editText.getCustomEmojiTotalCount()));
        extras.put("emoji_count", String.valueOf(editText.getCustomEmojiCountString()));
        TraceLogger.trackEvent(AppContext.getContext(), "kika_custom_emoji", "send", "click", extras);
    }

    /*
     * --------- spacer workaround ------------
     */

    private int getViewHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.kika_custom_emoji_fb_messager_view_height);
    }

    private int computeSpacerTopMargin() {
        int screenHeight = NetworkUtils2.getScreenHeight(context);
        int contentTop = NetworkUtils2.getContentTop(container);
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
        int containerHeight = KeyboardUiUtil.getKeyboardContainerHeight();
        // Offset equals screen height minus content top, popup height, keyboard height and
        // keyboard container height. For example, 2000 − 80 − 150 − 700 − 100 = 970, which gives a
        // spacer margin of 970 + 150 − 1 = 1119.
        int result = screenHeight - contentTop - getViewHeight() - keyboardHeight - containerHeight;
        // full screen nav bar workaround
        if (isForceFullScreenNavBar())
            result += getNavigationBarHeight();
        return result;
    }

    private int getNavigationBarHeight() {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name; returns 0 when the platform does not define
        // it.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            return resources.getDimensionPixelSize(id);
        else
            return 0;
    }

    private boolean isForceFullScreenNavBar() {
        // Settings.Global exists from API 17 on; an absent setting reads as 0, which means no
        // extra navigation bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int forceNavi =
                    Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
            return forceNavi != 0;
        } else
            return false;
    }

    /*
     * ------- View ---------
     */

    @Override
    public View createView(ViewGroup parent) {
        // Stores the context and container before addSpacer, which uses both of them for the
        // margin math.
        context = parent.getContext();
        container = parent;
        addSpacer();

        popupView = View.inflate(context, R.layout.layout_pop_kika_custom_emoji, null);
        editTextLayout = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_edit_text_layout);
        editText = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_edit_text);
        editText.setOnClickListener(this);

        // open
        rightArrowButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_right_arrow_button);
        rightArrowButton.setOnClickListener(this);

        // left tools
        addButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_add_button);
        addButton.setOnClickListener(this);
        cameraButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_camera_button);
        cameraButton.setOnClickListener(this);
        pictureButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_picture_button);
        pictureButton.setOnClickListener(this);
        micButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_mic_button);
        micButton.setOnClickListener(this);

        // right tools
        rightToolsLayout = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_right_tools_layout);
        // like
        likeButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_like_button);
        likeButton.setOnClickListener(this);
        // send
        sendButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_send_button);
        sendButton.setOnClickListener(this);
        // emoji
        emojiButton = popupView.findViewById(R.id.layout_pop_kika_custom_emoji_edit_text_emoji_button);
        emojiButton.setOnClickListener(this);

        return popupView;
    }

    @Override
    public void applyIntent(Intent intent) {
        // Paired with the unregister in onDestroy. EventBus throws on a second register of the
        // same subscriber, so applyIntent must not run twice before onDestroy.
        EventBus.getDefault().register(this);
        sharePending = true;
        logPopupShow();
    }

    @Override
    public void onCustomEmojiChanged(String text, int customEmojiCount) {
        // Empty text while expanded clears the box and collapses it. Text without custom emoji
        // while expanded commits it and dismisses the popup, as when "a" is typed into an expanded
        // box. Other non-empty text expands a collapsed box.
        if (TextUtils.isEmpty(text) && expanded) {
            clearAndCollapse();
        } else if (customEmojiCount == 0 && expanded) {
            showEmojiPanelDelayed();
        } else {
            if (!TextUtils.isEmpty(text) && !expanded) {
                expand(true, null);
            }
        }

        // The send button shows only when there is text, and the tools background switches between
        // its like and send images to match.
        sendButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightToolsLayout.setBackgroundResource(TextUtils.isEmpty(text) ? R.drawable.ic_kika_custom_emoji_like : R.drawable.ic_kika_custom_emoji_send);
    }

    @Override
    public boolean isShown() {
        return popupView.isShown();
    }

    @Override
    public void onShow() {
        // The draft is restored and expanded before focus is requested, and the delayed focus runs
        // 200 ms later.
        restoreDraftText();

        focusEditText();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Commits at once here, with no delay, but only when commitDraft has not already run for
        // this draft.
        if (sharePending) {
            // just commit the draft
            releaseKeyboardLock();
            InputManager.getInstance().getConnection().setOverrideConnection(null);
            InputManager.getInstance().commitText(getSendText());
        }
    }

    @Override
    public void onDestroy() {
        // Removes the spacer only if addSpacer created one, and frees the edit text's cache when
        // it exists.
        EventBus.getDefault().unregister(this);
        if (spacer != null)
            container.removeView(spacer);
        if (editText != null)
            editText.releaseCache();
    }

    @Override
    public void onClick(View v) {
        // Camera, picture, mic and emoji buttons only log a click; a tap on the edit text or the
        // add button expands the box.
        int id = v.getId();
        switch (id) {
            case R.id.layout_pop_kika_custom_emoji_edit_text: {
                if (!expanded) {
                    expand(true,null);
                }
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_right_arrow_button: {
                // shrink left tools
                collapse(true, null);
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_add_button: {
                logAddClick();
                expand(true, null);
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_camera_button: {
                logCameraClick();
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_picture_button: {
                logPictureClick();
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_mic_button: {
                logMicClick();
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_send_button: {
                logSendClick();
                // Logs counts before sharing. clearAndCollapse runs from the main-thread callback
                // after the share, whether or not the image was produced.
                shareTextAsImage(new OnAnimationDone() {
                    @Override
                    public void onFinished() {
                        clearAndCollapse();
                    }
                });
                break;
            }
            case R.id.layout_pop_kika_custom_emoji_edit_text_emoji_button: {
                logEmojiClick();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // Delivered on the main thread. Recomputes the spacer margin with the same formula
        // addSpacer uses and relayouts the container, so the popup follows keyboard height
        // changes.
        if (event.type == KeyboardEvent.EventType.FUN_CHANGE_KEYBOARD_HEIGHT) {
            if (spacer != null) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) spacer.getLayoutParams();
                lps.topMargin = computeSpacerTopMargin() + getViewHeight() - 1;
                container.requestLayout();
            }
        }
    }
}

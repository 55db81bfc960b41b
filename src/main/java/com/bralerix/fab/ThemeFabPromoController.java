/*
 * Shows a floating button in a caller-supplied container, either as a plain icon item or, in theme
 * mode, as a promo strip that slides out from the right edge. show() stores the category, source
 * and title, clears the container and inserts the view built by buildPromoView or createItemView.
 * When onPair receives a package-added action, it loads that package's icon, marks a promo as
 * pending and rebuilds the promo view if the controller is enabled, in theme mode and holding a
 * container. The built view schedules a single expand animation in which placeholder blocks fade
 * into the icon and notice, followed by a timed collapse. All of this state lives in the
 * singleton's fields, so flags set by one call are seen by later show and onPair calls.
 */
package com.bralerix.fab;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.receiver.PairCallback;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.widget.RatioImageView;

/**
 * Implements PairCallback so that package events delivered to onPair can start the promo.
 */
public class ThemeFabPromoController implements PairCallback {
    private static ThemeFabPromoController sInstance;
    /**
     * Set by buildPromoView and reused by onPair to rebuild the promo; setEnabled(false) clears
     * it, which stops rebuilds.
     */
    private ViewGroup container;
    private String source;
    private String title;
    /**
     * Only gates the rebuild in onPair; show itself never checks it.
     */
    private boolean enabled;
    /**
     * Chooses between the promo view and the item view in show, and is also required by onPair
     * before it rebuilds.
     */
    private boolean themeMode;
    // Promo
    private boolean promoPending = false;
    /**
     * promoPending is set by onPair and cleared by a notice tap or by resetPromo after the promo
     * was shown. promoShown becomes true when an expand finishes, so each pending promo expands
     * once until onPair resets it.
     */
    private boolean promoShown = false;

    /**
     * Becomes false only when an expand ends and true when a collapse ends; both runnables check
     * it together with animating, so overlapping triggers return early.
     */
    private boolean isCollapsed = true; // true: 至右边
    private boolean animating = false; // are we currently animating?

    /**
     * Stays null until onPair loads a package icon, so a preview built earlier has no background.
     */
    private Drawable appIcon = null;
    private int categoryId;

    /**
     * Converted from dp once, when the instance is created, through the application context, so
     * that context must exist before the first getInstance call.
     */
    private final int iconSize = DensityUtils.dp2px(AppContext.getContext(), 32);
    private final int smallMargin = DensityUtils.dp2px(AppContext.getContext(), 14);
    private final int largeMargin = DensityUtils.dp2px(AppContext.getContext(), 18);
    private final int tinyPadding = DensityUtils.dp2px(AppContext.getContext(), 4);
    private final int padding = DensityUtils.dp2px(AppContext.getContext(), 8);
    /**
     * Times in milliseconds. animDuration is also the delay before the expand and, minus 200, the
     * 300 ms delay before a collapse that was triggered from the out arrow.
     */
    private final long animDuration = 500;
    private final long hideDelay = 4000;
    private final int buttonSize = DensityUtils.dp2px(AppContext.getContext(), 64);
    private final int gapSize = DensityUtils.dp2px(AppContext.getContext(), 30);
    private final int previewSize = DensityUtils.dp2px(AppContext.getContext(), 48);


    public ThemeFabPromoController() {
    }

    /**
     * Builds the promo tree without attaching it, and resets the collapse and animation flags for
     * the new views. The runnables capture these local views and layout params, so each build
     * animates only its own tree.
     */
    private View buildPromoView(final ViewGroup container) {

        this.container = container;
        isCollapsed = true;
        animating = false;
        Context context = container.getContext();
        // Usable width is the screen minus a side margin on each side. If dp2px gives 3 px per dp,
        // a 1080 px screen yields 996, and totalWidth = 996 - 54 - 90 - 60 - 144 = 648 px for the
        // notice text.
        final int screenWidth = NetworkUtils2.getScreenWidth(container.getContext()) - smallMargin * 2;
        int totalWidth = screenWidth - largeMargin - gapSize - tinyPadding * 5 - previewSize;

        TextView notice = new TextView(container.getContext());
        notice.setId(R.id.theme_notice);
        notice.setTextColor(context.getResources().getColor(R.color.primary_dark_color));
        notice.setText(R.string.new_theme_notice);
        notice.setTextSize(14);
        notice.setMaxLines(2);
        notice.setEllipsize(TextUtils.TruncateAt.END);
        notice.setOnClickListener(noticeClickListener);
        Paint paint = notice.getPaint();
        int measured = (int)paint.measureText(notice.getText().toString());
        // When this check fails, the width shrinks to the measured text width minus a quarter of
        // the old totalWidth; the right side is evaluated before assignment. For example, with
        // measured 400: min(648, 400) - 162 = 238.
        if(!com.android.inputmethod.latin.a.a.i.a()) {
            totalWidth = Math.min(totalWidth, measured) - totalWidth / 4;
        }

        // Full width of the sliding strip. With the numbers above: 54 + 90 + 12 + 8 + 8 (padding
        // twice at 3 px per dp gives 24) + 238 + 144 = 562 px, which is the distance the strip
        // travels.
        final int previewWidth = largeMargin + gapSize + tinyPadding + padding + padding + totalWidth + previewSize;

        RelativeLayout.LayoutParams p;

        RelativeLayout main = new RelativeLayout(container.getContext());

        // The root fills the container and hugs its end edge, so every child is positioned from
        // the right.
        FrameLayout.LayoutParams mainParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mainParam.gravity = Gravity.END;
        main.setLayoutParams(mainParam);
        main.setId(R.id.theme_container);

        final int redDotMargin = DensityUtils.dp2px(container.getContext(), 6);

        // Background pill behind everything. The runnables change circleParams.width between
        // buttonSize and buttonSize + previewWidth to grow and shrink it with the strip.
        final FloatCircleRoundRectButton button = new FloatCircleRoundRectButton(container.getContext());
        button.setNormalColorRes(context, R.color.white);
        button.setBackgroundColor(0);
        final RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        circleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // ALIGN_PARENT_END exists only from API 17, so it is added there, while ALIGN_PARENT_RIGHT
        // covers older releases; the same pattern repeats below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            circleParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }
        button.setLayoutParams(circleParams);

        main.addView(button);
        button.setBackgroundColor(0);

        final RelativeLayout mContent = new RelativeLayout(container.getContext());

        // Holds the strip to the left of the button square through a right margin of buttonSize,
        // and has the same width as the strip.
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(previewWidth, LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, buttonSize, 0);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }
        mContent.setLayoutParams(contentParams);
        main.addView(mContent);

        // The sliding strip. It is translated by previewWidth further down, past its parent's
        // right edge, so it begins out of view and slides in as the translation falls to 0.
        RelativeLayout sContent = new RelativeLayout(container.getContext());
        final RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(previewWidth, LayoutParams.MATCH_PARENT);
        p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p2.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        }
        sContent.setLayoutParams(p2);
        mContent.addView(sContent);

        // Leftmost arrow. A tap on it schedules the collapse runnable.
        ImageView out = new ImageView(container.getContext());
        out.setImageResource(R.drawable.fab_theme_out);
        out.setId(R.id.theme_out);
        p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        }
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        out.setLayoutParams(p);
        // The margin is set on the params object already given to the view, and the layout pass
        // reads it later, so it still takes effect.
        p.setMargins(largeMargin, 0, 0, 0);
        sContent.addView(out);


        // Shows the installed package's icon. It stays invisible until the gray placeholder in the
        // same slot fades out at the end of the expand.
        final ImageView preview = new ImageView(container.getContext());
        preview.setId(R.id.theme_preview);
        preview.setBackground(appIcon);

        p = new RelativeLayout.LayoutParams(previewSize, previewSize);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.theme_out);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.END_OF, R.id.theme_out);
        }
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        int margin2 = tinyPadding;

        p.setMargins(margin2, margin2, margin2, margin2);

        preview.setVisibility(View.INVISIBLE);
        preview.setLayoutParams(p);

        sContent.addView(preview);

        // Notice text sits to the right of the preview with the computed totalWidth, and is also
        // revealed only after the placeholders fade.
        p = new RelativeLayout.LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.theme_preview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.END_OF, R.id.theme_preview);
        }
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        p.setMargins(tinyPadding, 0, padding, 0);
        notice.setVisibility(View.INVISIBLE);
        notice.setLayoutParams(p);
        preview.setOnClickListener(noticeClickListener);
        sContent.addView(notice);


        // Themed tab icon. It is hidden when the expand starts and shown again when a collapse
        // ends.
        ImageView tab = new ImageView(container.getContext());
        tab.setBackground(ThemeInflater.getInstance(container.getContext()).getDrawable(R.attr.fab_icon_theme));
        p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE);
        }
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tab.setId(R.id.theme_tab_logo);
        tab.setLayoutParams(p);
        tab.setOnClickListener(noticeClickListener);

        main.addView(tab);

        // Logo in the bottom-right corner. The expand scales it to 2x around its bottom-right
        // corner (pivot 1.0, 1.0) and keeps that scale; the collapse scales it back.
        final RatioImageView logo = new RatioImageView(container.getContext());
        logo.setBackgroundResource(R.drawable.fab_icon_kika);
        logo.setId(R.id.theme_logo);
        p = new RelativeLayout.LayoutParams(iconSize, iconSize);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        logo.setLayoutParams(p);
        logo.setOnClickListener(noticeClickListener);

        main.addView(logo);

        // Red dot starts invisible and only fades in after a collapse while a promo is still
        // pending.
        final ImageView icon = new ImageView(container.getContext());
        icon.setId(R.id.theme_red_dot);
        icon.setBackgroundResource(R.drawable.red_dot_big);
        p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(0, redDotMargin, redDotMargin, 0);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE);
        }
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        icon.setLayoutParams(p);
        main.addView(icon);
        icon.setVisibility(View.INVISIBLE);

        // Starts fully shifted right by its own width, which is the collapsed position.
        sContent.setTranslationX(previewWidth);

        // Gray placeholder in the same slot as the preview, shown while the strip slides and faded
        // out once the slide ends.
        final ImageView gray = new ImageView(container.getContext());
        gray.setId(R.id.theme_preview_gray);
        gray.setBackgroundResource(R.drawable.fab_gray_round_rect);

        int margin3 = tinyPadding;

        p = new RelativeLayout.LayoutParams(previewSize, previewSize);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.theme_out);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.END_OF, R.id.theme_out);
        }
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        p.setMargins(margin3, margin3, margin3, margin3);

        gray.setLayoutParams(p);
        gray.setOnClickListener(noticeClickListener);

        sContent.addView(gray);

        // Top placeholder bar, full notice width, aligned to the strip's top.
        final TextView textView1 = new TextView(container.getContext());
        textView1.setId(R.id.theme_notice_gray_top);
        textView1.setBackgroundColor(Color.RED);
        textView1.setTextSize(14);
        textView1.setMaxLines(2);
        textView1.setOnClickListener(noticeClickListener);
        textView1.setBackgroundResource(R.drawable.fab_gray_round_rect);
        textView1.setEllipsize(TextUtils.TruncateAt.END);
        p = new RelativeLayout.LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.theme_preview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.END_OF, R.id.theme_preview);
        }
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        p.setMargins(tinyPadding, padding, padding, 0);
        textView1.setLayoutParams(p);

        sContent.addView(textView1);

        // Bottom placeholder bar, half the notice width (for example 119 of 238 px), aligned to
        // the bottom, so the two bars look like two lines of text.
        final TextView textView2 = new TextView(container.getContext());
        textView2.setId(R.id.theme_notice_gray_bottom);
        textView2.setTextSize(14);
        textView2.setBackgroundColor(Color.RED);
        textView2.setMaxLines(2);
        textView2.setOnClickListener(noticeClickListener);
        textView2.setBackgroundResource(R.drawable.fab_gray_round_rect);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        p = new RelativeLayout.LayoutParams(totalWidth / 2, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.theme_preview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.addRule(RelativeLayout.END_OF, R.id.theme_preview);
        }
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        p.setMargins(tinyPadding, padding, 0, padding);
        textView2.setLayoutParams(p);

        sContent.addView(textView2);

        // collapses the expanded promo back to the right
        final Runnable runnable = new Runnable() {
            public void run() {
                // Returns if the strip is already collapsed or an animation is running, so a
                // second arrow tap, or the timed hide after a manual collapse, does nothing.
                if (isCollapsed || animating) return;

                // hide the red dot while collapsing
                icon.setVisibility(View.INVISIBLE);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(animDuration);
                valueAnimator.setInterpolator(new AccelerateInterpolator());

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float)animation.getAnimatedValue();
                        // Reverses the expand. At value 0 the width is previewWidth + buttonSize
                        // (562 + 192 = 754 px) with translation 0; at value 1 the width is 192
                        // with translation 562, which pushes the strip back out of view.
                        final float  newWidth = previewWidth + buttonSize - value * previewWidth;
                        circleParams.width = (int)newWidth;
                        button.setLayoutParams(circleParams);
                        sContent.setTranslationX((int)(previewWidth * value));
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Set from the listener, which fires when start() runs, so guards that run
                        // after the start see the animation as running.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isCollapsed = true;
                        animating = false;
                        // The dot returns only if no notice tap has cleared the pending flag while
                        // the promo was open.
                        if (promoPending) {
                            setViewVisibilityAnimated(icon, View.VISIBLE);
                        } else {
                            icon.setVisibility(View.INVISIBLE);
                        }
                        tab.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                valueAnimator.start();

                // shrink logo back to normal size
                ScaleAnimation scaleUp = new ScaleAnimation(
                        2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                        1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                scaleUp.setDuration(animDuration);
                scaleUp.setInterpolator(new AccelerateInterpolator());
                scaleUp.setFillAfter(true); // keep final scale

                // Scales the logo from 2x back to 1x around the same bottom-right pivot.
                logo.startAnimation(scaleUp);
            }
        };

        // expands the promo once when a new theme is pending
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only when a promo is pending, has not been shown yet, the strip is
                // collapsed and nothing is animating. With no pending promo, the view stays a bare
                // button.
                if (!promoPending || promoShown || !isCollapsed || animating) return;

                // hide the tab and red dot while expanding
                tab.setVisibility(View.INVISIBLE);
                icon.setVisibility(View.INVISIBLE);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(animDuration);
                valueAnimator.setInterpolator(new AccelerateInterpolator());

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();

                        // At value 0 the width is buttonSize with translation previewWidth; at
                        // value 1 the width is 754 px and translation 0, so the pill grows left as
                        // the strip slides into place.
                        final float newWidth = value * previewWidth + buttonSize;
                        circleParams.width = (int)newWidth;
                        button.setLayoutParams(circleParams);
                        sContent.setTranslationX((int) (previewWidth - value * previewWidth));
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isCollapsed = false;
                        animating = false;
                        // Marking the promo shown stops a later build from expanding again. The
                        // automatic collapse is then queued for 4000 ms later.
                        promoShown = true;
                        AppContext.getHandler().postDelayed(runnable, hideDelay);

                        // A single fade-out is shared by the three placeholders. Its listener is
                        // attached in the same UI-thread callback, before any frame runs the
                        // animation.
                        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                        fadeOut.setDuration(200);

                        textView2.startAnimation(fadeOut);
                        gray.startAnimation(fadeOut);
                        textView1.startAnimation(fadeOut);

                        fadeOut.setAnimationListener(new AlphaAnimation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation anim) {

                                textView2.setVisibility(View.INVISIBLE);
                                gray.setVisibility(View.INVISIBLE);
                                textView1.setVisibility(View.INVISIBLE);
                                // Swaps the placeholders for the real preview and notice, then
                                // fades those in over 500 ms.
                                preview.setVisibility(View.VISIBLE);
                                notice.setVisibility(View.VISIBLE);
                                final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                                fadeIn.setDuration(500);

                                preview.startAnimation(fadeIn);
                                notice.startAnimation(fadeIn);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                valueAnimator.start();

                // scale logo magnifying effect (sliding out)
                ScaleAnimation scaleUp = new ScaleAnimation(
                        1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF,
                        1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                scaleUp.setDuration(animDuration);
                scaleUp.setInterpolator(new AccelerateInterpolator());
                scaleUp.setFillAfter(true); // keep scaled up state

                logo.startAnimation(scaleUp);
            }
        }, animDuration);

        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses 300 ms after the arrow tap. The runnable's own guard ignores the tap
                // if the strip is already collapsed or still moving.
                AppContext.getHandler().postDelayed(runnable, animDuration - 200);
            }
        });

        return main;
    }

    /**
     * Fades a view in or out. VISIBLE is applied before the fade-in starts so the animation is
     * drawn, and INVISIBLE only after the fade-out ends; any other value takes the fade-in path
     * without changing visibility.
     */
    private void setViewVisibilityAnimated(final View v, final int
        visibility) {
        final AlphaAnimation anim;

        if (visibility == View.INVISIBLE) {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
        } else {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
        }

        anim.setAnimationListener(new AlphaAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // must make visible before animating in
                if (visibility == View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                // if making invisible, set invisible after anim
                if (visibility == View.INVISIBLE) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        });

        v.startAnimation(anim);
    }

    /**
     * Used for the plain item view. It logs the click and opens the local category screen for
     * categoryId, with the title formatted into the local_button_text string.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TraceLogger.logEvent(AppContext.getContext(), source, "click_to_local", "item");
            AppContext.getContext().startActivity(CategoryLocalActivity.newIntent(AppContext.getContext(), categoryId,
                AppContext.getContext().getResources().getString(R.string.local_button_text, title)));
        }
    };

    /**
     * Same destination as the item listener, but it also clears promoPending so the red dot does
     * not return after the next collapse.
     */
    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            promoPending = false;
            TraceLogger.logEvent(AppContext.getContext(), source, "click_to_local", "item");
            AppContext.getContext().startActivity(CategoryLocalActivity.newIntent(AppContext.getContext(), categoryId,
                AppContext.getContext().getResources().getString(R.string.local_button_text, title)));
        }
    };

    /**
     * Creates the instance lazily. The second null check inside the lock keeps two threads that
     * pass the first check from both constructing it.
     */
    public static ThemeFabPromoController getInstance() {
        if (sInstance == null) {
            synchronized (ThemeFabPromoController.class) {
                if (sInstance == null) {
                    sInstance = new ThemeFabPromoController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Inflates the item layout and sets the icon from a theme attribute or drawable id, falling
     * back to getAppCompatDrawable if getDrawable throws.
     */
    public View createItemView(Context context, int id) {
        View view = LayoutInflater.from(context).inflate(R.layout.fab_item_layout, null);
        FloatCircleRoundRectButton mIcon = (FloatCircleRoundRectButton) view.findViewById(R.id.fab_rect);
        mIcon.setColorNormal(R.attr.accent_color);
        RatioImageView mImageView = (RatioImageView) view.findViewById(R.id.fab);
        view.setOnClickListener(itemClickListener);
        try {
            mImageView.setImageDrawable(ThemeInflater.getInstance(context).getDrawable(id));
        } catch (Exception e) {
            mImageView.setImageDrawable(ThemeInflater.getInstance(context).getAppCompatDrawable(id));
        }
        return view;
    }

    /**
     * Clears the pending promo once it has been shown.
     */
    public void resetPromo() {
        // Clears only after the expand has run, so a promo still waiting for its first expand
        // keeps its pending state.
        if (promoShown) {
            promoPending = false;
        }
    }

    /**
     * The themeMode argument overwrites the field. Each call replaces the container's contents and
     * logs a fab event tagged with source.
     */
    public void show(final ViewGroup container, int categoryId, int itemDrawableRes, String source, String title, boolean themeMode) {
        this.categoryId = categoryId;
        this.source = source;
        this.title = title;
        this.themeMode = themeMode;

        // Removing the old views first means repeated calls, including rebuilds from onPair, leave
        // exactly one view.
        container.removeAllViews();

        // Applied only to the item view; the promo root sets its own match-parent params.
        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        paramsRight.gravity = Gravity.END;

        View view;
        if (themeMode) {
            view = buildPromoView(container);
        } else {
            view = createItemView(container.getContext(), itemDrawableRes);
            view.setLayoutParams(paramsRight);
        }

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("which", source);
        TraceLogger.logEvent(AppContext.getContext(), "app", "fab", "click", extras);

        container.addView(view);
    }

    @Override
    public void onPair(String action, String source1) {
        // Only package-added actions are handled, and action must not be null. source1 is treated
        // as a package name.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            PackageManager pm = AppContext.getContext().getPackageManager();
            ApplicationInfo appInfo;
            try {
                // getApplicationInfo throws if the package is not found; the catch below then
                // leaves appIcon and both promo flags unchanged.
                appInfo = pm.getApplicationInfo(source1, 0);
                appIcon = appInfo.loadIcon(pm);
                promoPending = true;
                promoShown = false;

                if (enabled && themeMode && container != null) {
                    // Rebuilds the promo on the stored container with category 0 and source
                    // "theme_online". The new build sees the pending flag and expands.
                    ThemeFabPromoController.getInstance().show(container, 0, R.drawable.ic_local_theme, "theme_online", AppContext.getContext().getResources().getString(R.string.title_theme), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabling drops the container, so onPair cannot rebuild until a later show in theme mode
     * stores one again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            container = null;
        }
    }

    /**
     * Only records the mode; the next show call replaces it with its own argument.
     */
    public void setThemeMode(boolean themeMode) {
        this.themeMode = themeMode;
    }
}

// Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout: a main view with a panel that slides up over it.
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two children: the main view, filling the layout, and the panel, laid out at the bottom and
 * slid up over the main view. The slide offset runs from 0 (collapsed: the panel is below the
 * bottom edge) to 1 (expanded: the whole panel is shown); the anchor point is an offset between.
 * The panel can be dragged by touch, and the main view is dimmed as the panel rises.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int FADE_COLOR = 0x99000000;
    private static final long FULL_SLIDE_DURATION = 400;

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED
    }

    private final List<PanelSlideListener> slideListeners = new ArrayList<>();
    private final Paint fadePaint = new Paint();
    private final int touchSlop;

    private View mainView;
    private View panelView;
    private View scrollableView;
    private View.OnClickListener fadeOnClickListener;
    private FadeColorListener fadeColorListener;

    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset = 0f;
    private float anchorPoint = 1f;
    private boolean touchEnabled = true;
    private boolean laidOut = false;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float lastY;
    private boolean downInPanel;
    private boolean dragging;
    private boolean movingUp;
    private float dragStartY;
    private float dragStartOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout must have exactly 2 children");
        }
        mainView = getChildAt(0);
        panelView = getChildAt(1);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Slides the panel to the given state, or jumps there if the layout has not been laid out. */
    public void setPanelState(PanelState newState) {
        if (newState == null) {
            throw new IllegalArgumentException("Panel state cannot be null");
        }
        cancelAnimation();
        float target = offsetFor(newState);
        if (!laidOut || panelView == null) {
            slideOffset = target;
            updateState(newState);
            return;
        }
        animateTo(target, newState);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        slideListeners.add(listener);
    }

    /** Called for a tap on the dimmed main view while the panel is open. */
    public void setFadeOnClickListener(View.OnClickListener listener) {
        fadeOnClickListener = listener;
    }

    /** Told the colour laid over the main view each time the slide offset changes. */
    public void setFadeColorListener(FadeColorListener listener) {
        fadeColorListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The offset, in (0, 1], that the ANCHORED state slides the panel to. */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    /**
     * A scrolling view inside the panel: dragging the panel down starts only once that view is
     * scrolled to its top.
     */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private float offsetFor(PanelState panelState) {
        switch (panelState) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            default:
                return 0f;
        }
    }

    private int slideRange() {
        return panelView == null ? 0 : panelView.getMeasuredHeight();
    }

    private int panelTopFor(float offset) {
        return getMeasuredHeight() - getPaddingBottom() - (int) (offset * slideRange());
    }

    private void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        if (panelView != null && laidOut) {
            panelView.offsetTopAndBottom(panelTopFor(slideOffset) - panelView.getTop());
        }
        invalidate();
        for (PanelSlideListener listener : new ArrayList<>(slideListeners)) {
            listener.onPanelSlide(panelView, slideOffset);
        }
        if (fadeColorListener != null) {
            fadeColorListener.onFadeColorChanged(fadeColor());
        }
    }

    /** FADE_COLOR with its alpha scaled by the slide offset: clear when collapsed. */
    private int fadeColor() {
        int alpha = (int) (((FADE_COLOR >>> 24) & 0xff) * slideOffset);
        return (alpha << 24) | (FADE_COLOR & 0xffffff);
    }

    private void updateState(PanelState newState) {
        if (state == newState) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : new ArrayList<>(slideListeners)) {
            listener.onPanelStateChanged(panelView, previous, newState);
        }
    }

    private void animateTo(final float target, final PanelState targetState) {
        if (slideOffset == target) {
            updateState(targetState);
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(Math.max(100, (long) (FULL_SLIDE_DURATION * Math.abs(target - slideOffset))));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled) {
                    updateState(targetState);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeightSpec;
            int lpHeight = child.getLayoutParams().height;
            if (child == panelView && lpHeight == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else if (child == panelView && lpHeight >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, innerHeight), MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (mainView != null && mainView.getVisibility() != GONE) {
            mainView.layout(left, getPaddingTop(), left + mainView.getMeasuredWidth(),
                    getPaddingTop() + mainView.getMeasuredHeight());
        }
        if (panelView != null && panelView.getVisibility() != GONE) {
            int top = panelTopFor(slideOffset);
            panelView.layout(left, top, left + panelView.getMeasuredWidth(),
                    top + panelView.getMeasuredHeight());
        }
        laidOut = true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mainView && panelView != null && slideOffset > 0) {
            fadePaint.setColor(fadeColor());
            canvas.drawRect(0, 0, getWidth(), panelView.getTop(), fadePaint);
        }
        return result;
    }

    private boolean canTouch() {
        return isEnabled() && touchEnabled && panelView != null && laidOut && slideRange() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canTouch()) {
            dragging = false;
            return false;
        }
        return trackTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch()) {
            dragging = false;
            return super.onTouchEvent(ev);
        }
        trackTouch(ev);
        return true;
    }

    /** Follows one gesture; returns true once the gesture is a panel drag or a tap on the fade. */
    private boolean trackTouch(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                dragging = false;
                downInPanel = y >= panelView.getTop() && y < panelView.getBottom();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (downInPanel && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                            && canDrag(dy)) {
                        cancelAnimation();
                        dragging = true;
                        dragStartY = y;
                        dragStartOffset = slideOffset;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (dragging) {
                    if (y != lastY) {
                        movingUp = y < lastY;
                    }
                    setSlideOffset(dragStartOffset + (dragStartY - y) / slideRange());
                }
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop
                        && slideOffset > 0 && !downInPanel && y < panelView.getTop()
                        && fadeOnClickListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    fadeOnClickListener.onClick(this);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return false;
            default:
                return dragging;
        }
    }

    /** Up drags need room above; down drags wait until the scrollable view is at its top. */
    private boolean canDrag(float dy) {
        if (dy < 0) {
            return slideOffset < 1f;
        }
        return scrollableView == null || !scrollableView.canScrollVertically(-1);
    }

    /** After a drag, slides on in the last direction of movement to the next resting state. */
    private void settle() {
        PanelState target;
        if (movingUp) {
            target = slideOffset < anchorPoint ? PanelState.ANCHORED : PanelState.EXPANDED;
        } else {
            target = slideOffset > anchorPoint ? PanelState.ANCHORED : PanelState.COLLAPSED;
        }
        animateTo(offsetFor(target), target);
    }

    public interface FadeColorListener {
        void onFadeColorChanged(int color);
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }
}

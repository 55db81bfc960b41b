/*
 * Keyboard-height overlay in which the user drags the content toward a garbage button to delete
 * it. bindContent adds the content's view hidden; onTouch shows it, moves it with the finger on
 * down and move, and scales the button up or down as the view's centre enters or leaves the
 * button's rectangle. A release over the button plays the drop animation and dismisses 200 ms
 * later; a release elsewhere or a cancel plays it and hides instead. The attached flag then stops
 * touch handling.
 */
package com.bralerix.inputmethod.keyboard.delete;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.delete.view.DeleteContent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.util2.DensityUtils;

public class TouchDeleteView extends BaseDeleteView implements View.OnTouchListener {

    protected ViewGroup deleteLayout;
    protected View garbageButton;
    protected View draggedView;
    protected Animation scaleOnAnimation;
    protected Animation scaleOutAnimation;
    protected Animation scaleStartAnimation;
    protected Animation scaleEndAnimation;

    /**
     * Tracks whether the scale-on animation is applied, so onHoverEnter and onHoverExit restart an
     * animation only on a change of state, not on every move event.
     */
    protected boolean hovered = false;

    protected int statusBarHeight = 0;
    protected int dragMarginPx = 0;

    @Override
    View createView(final ViewGroup container) {
        deleteLayout = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_touch_delete_view, container, false);

        deleteLayout.getLayoutParams().height = KeyboardUiUtil.getKeyboardContainerHeight();

        garbageButton = deleteLayout.findViewById(R.id.btn_garbage);
        scaleOnAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.delete_garbage_scale_on);
        scaleOutAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.delete_garbage_scale_out);
        scaleStartAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.delete_garbage_scale_start);
        scaleEndAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.delete_garbage_scale_end);

        // Keep the scaled state after the animation ends
        scaleOnAnimation.setFillAfter(true);

        // Looks up the platform status_bar_height dimension by name; if it is absent the height
        // stays 0.
        int resourceId = container.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = container.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        dragMarginPx = DensityUtils.dpToPx(container.getContext(), 5.0F);

        return deleteLayout;
    }

    protected void updateDragPosition(final MotionEvent mv) {
        // The cast requires draggedView's parent, deleteLayout, to give it FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draggedView.getLayoutParams();
        final Point position = computeDragPosition(new Point((int) mv.getRawX(), (int) mv.getRawY()));
        params.leftMargin = position.x;
        params.topMargin = position.y;
        draggedView.setLayoutParams(params);
    }

    /**
     * Centres the view horizontally on the finger and puts its bottom edge dragMarginPx above it,
     * less the status bar height. Example: raw (500, 900), a 100×80 view, status bar 60 and margin
     * 10 give left 450 and top 900 − 60 − 80 − 10 = 750.
     */
    private Point computeDragPosition(final Point p) {
        return new Point(p.x - draggedView.getWidth() / 2,
                         p.y - statusBarHeight - draggedView.getHeight() - dragMarginPx);
    }

    @Override
    void bindContent(final ViewGroup container, final DeleteContent content) {
        draggedView = content.createContentView(deleteLayout);
        // Kept invisible until the first touch, so it does not appear at its default position
        // before updateDragPosition places it.
        draggedView.setVisibility(View.INVISIBLE);
        deleteLayout.addView(draggedView);
        playScaleStart();
    }

    protected void playScaleStart() {
        garbageButton.clearAnimation();
        garbageButton.startAnimation(scaleStartAnimation);
    }

    protected void playDropAnimation() {
        garbageButton.clearAnimation();
        garbageButton.startAnimation(scaleEndAnimation);

        draggedView.clearAnimation();
        draggedView.startAnimation(scaleEndAnimation);
    }

    protected void onHoverEnter() {
        if (hovered) return;
        hovered = true;
        garbageButton.clearAnimation();
        garbageButton.startAnimation(scaleOnAnimation);
    }

    protected void onHoverExit() {
        if (!hovered) return;
        hovered = false;
        garbageButton.clearAnimation();
        garbageButton.startAnimation(scaleOutAnimation);
    }

    protected void dismissDelayed() {
        playDropAnimation();
        // Gives the drop animation 200 ms before dismiss clears attached and reports onDismiss.
        garbageButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    protected void cancelDelayed() {
        playDropAnimation();
        garbageButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 200);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent mv) {
        final int action = mv.getAction();
        // Before show, and after hide or dismiss have run, events are declined.
        if (!attached) {
            return false;
        }
        Rect garbageRect = new Rect();
        // Recomputed on every event and tested against the dragged view's centre.
        garbageButton.getGlobalVisibleRect(garbageRect);
        draggedView.setVisibility(View.VISIBLE);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updateDragPosition(mv);
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateDragPosition(mv);
                if (garbageRect.contains((int) (draggedView.getX() + draggedView.getWidth() / 2),
                        (int) (draggedView.getY() + draggedView.getHeight() / 2))) {
                    onHoverEnter();
                } else {
                    onHoverExit();
                }
                // Returning true on down and move keeps the rest of the gesture coming to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                // A release over the button deletes via dismiss; anywhere else the content is only
                // hidden.
                final boolean intersected = garbageRect.contains((int) (draggedView.getX() + draggedView.getWidth() / 2),
                        (int) (draggedView.getY() + draggedView.getHeight() / 2));
                if (intersected) {
                    dismissDelayed();
                } else {
                    cancelDelayed();
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL hides the content, as a release away from the button does.
                cancelDelayed();
                return false;
            default:
                return true;
        }
    }
}

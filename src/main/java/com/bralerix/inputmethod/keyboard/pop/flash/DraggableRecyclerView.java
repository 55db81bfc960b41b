/*
 * A RecyclerView that, while draggable, turns horizontal scroll gestures into drag offsets sent to
 * a DraggableCallBack and ends the drag when the finger lifts. Every touch event goes through the
 * gesture detector first. onDown records where the drag starts, and the first onScroll freezes
 * layout and fires onDragStart. Each later onScroll reports the offset, and the frozen layout
 * later tells dispatchTouchEvent to release. A draggable view with a callback needs
 * setContainerView called before any touch, because onDown reads the container's translation.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DraggableRecyclerView extends RecyclerView {
    private boolean draggable;
    private GestureDetectorCompat gestureDetector;
    private boolean dragging;
    private ViewGroup containerView;
    private DraggableCallBack callback;

    private float startX;

    public DraggableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean b) {
        draggable = b;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector runs before the release check, so a scroll carried in this same event is
        // handled before the drag ends.
        gestureDetector.onTouchEvent(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A frozen layout shows that onScroll saw a drag; a plain tap is not frozen and falls
        // through to normal dispatch.
        if (draggable && action == MotionEvent.ACTION_UP && isLayoutFrozen()) {
            setLayoutFrozen(false);
            if (callback != null) {
                callback.onDragRelease(event);
            }
            // The up event is consumed here, so super never sees it.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    public void setDraggableCallBack(DraggableCallBack callBack) {
        callback = callBack;
    }

    public interface DraggableCallBack {
        void onDragStart(MotionEvent e);

        void onDragOffset(float distance);

        void onDragRelease(MotionEvent e);

    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (draggable && callback != null) {
                // The container's current translation is subtracted so the offset carries on from
                // where the container already is. For example, translation 40 and a touch at rawX
                // 100 give startX 60; moving to 130 then reports 70.
                startX = e.getRawX() - containerView.getTranslationX();
                dragging = true;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (draggable) {
                if (!isLayoutFrozen()) {
                    setLayoutFrozen(true);
                }
                if (callback != null) {
                    // dragging is set on each down and cleared here, so onDragStart fires at most
                    // once per gesture.
                    if (dragging) {
                        callback.onDragStart(e2);
                        dragging = false;
                    }
                    float distance = e2.getRawX() - startX;
                    // Offsets are clamped at zero, so the reported drag never goes left of its
                    // start.
                    if (distance < 0) {
                        distance = 0;
                    }
                    callback.onDragOffset(distance);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

}

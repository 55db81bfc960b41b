package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;

/**
 * The frame of the keyboard resize popup. Dragging its top edge resizes the keyboard height, and
 * in one-hand mode dragging a side edge resizes the width; the frame follows the drag. The frame
 * starts compatMarginTop above the keyboard's top.
 */
public class DragScaleLayout extends FrameLayout {

    public interface OnScaleViewEventListener {
        /** The size changed during a drag. */
        void onSliderChanged();

        /** A drag ended. */
        void onSliderChangeEnd();

        void onCancel();

        void onReset();
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_TOP = 1;
    private static final int DRAG_LEFT = 2;
    private static final int DRAG_RIGHT = 3;

    private final int edgeSize;
    private LatinIME ime;
    private OnScaleViewEventListener listener;
    private int keyboardHeight;
    private int keyboardWidth;
    private int compatMarginTop;
    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;

    public DragScaleLayout(Context context) {
        this(context, null);
    }

    public DragScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    /** Sets the keyboard being resized and takes its current height, and in one-hand mode its width. */
    public void setLatinIme(LatinIME ime) {
        this.ime = ime;
        keyboardHeight = KeyboardSettings.getKeyboardHeight(ime);
        if (KeyboardSettings.isOneHandMode()) {
            keyboardWidth = KeyboardSettings.getKeyboardHeightForMode(ime.getResources(), ime);
        }
    }

    public void setOnScaleViewEventListener(OnScaleViewEventListener listener) {
        this.listener = listener;
    }

    /** How far the frame's top lies above the keyboard's top. */
    public void setCompateMargTop(int compatMarginTop) {
        this.compatMarginTop = compatMarginTop;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getKeyboardWidth() {
        return keyboardWidth > 0 ? keyboardWidth : getWidth();
    }

    /** Moves the top edge back to the default keyboard height. */
    public void resetScale() {
        if (ime == null) {
            return;
        }
        moveTop(keyboardHeight - KeyboardSettings.getDefaultKeyboardHeight(getResources()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && edgeAt(ev.getX(), ev.getY()) != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = edgeAt(event.getX(), event.getY());
                lastX = event.getRawX();
                lastY = event.getRawY();
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_TOP) {
                    moveTop((int) (event.getRawY() - lastY));
                } else if (dragMode != DRAG_NONE) {
                    int dx = (int) (event.getRawX() - lastX);
                    resizeWidth(dragMode == DRAG_LEFT ? -dx : dx);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (listener != null) {
                    listener.onSliderChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != DRAG_NONE && listener != null) {
                    listener.onSliderChangeEnd();
                }
                dragMode = DRAG_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int edgeAt(float x, float y) {
        if (y < compatMarginTop + edgeSize) {
            return DRAG_TOP;
        }
        if (KeyboardSettings.isOneHandMode()) {
            if (x < edgeSize) {
                return DRAG_LEFT;
            }
            if (x > getWidth() - edgeSize) {
                return DRAG_RIGHT;
            }
        }
        return DRAG_NONE;
    }

    /** Moves the top edge down by dy pixels (up when negative), within the height bounds. */
    private void moveTop(int dy) {
        if (ime == null) {
            return;
        }
        int defaultHeight = KeyboardSettings.getDefaultKeyboardHeight(getResources());
        int newHeight = keyboardHeight - dy;
        newHeight = Math.max(KeyboardSettings.getKeyboardHeightLowerBound(ime, defaultHeight),
                Math.min(newHeight, KeyboardSettings.getKeyboardHeightUpperBound(ime, defaultHeight)));
        int applied = keyboardHeight - newHeight;
        keyboardHeight = newHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin += applied;
            setLayoutParams(params);
        }
    }

    private void resizeWidth(int dx) {
        int width = getKeyboardWidth() + dx;
        int parentWidth = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getWidth() : width;
        keyboardWidth = Math.max(parentWidth / 2, Math.min(width, parentWidth));
    }
}

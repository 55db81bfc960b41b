package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.inputmethod.latin.common.utils.ViewLayoutUtils;
import com.bralerix.inputmethod.keyboard.internal.PreviewPlacerView;

/**
 * Shows the keyboard of a key's alternatives as a panel above the key. The pointer that opened
 * it drives it: the key under the finger is highlighted and sent when the finger lifts.
 */
public class MoreKeysKeyboardView extends View implements MoreKeysPanel {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final KeyDetector keyDetector = new KeyDetector();

    private Keyboard keyboard;
    private PanelListener panelListener;
    private InputActionListener actionListener = InputActionListener.EMPTY;
    private Key currentKey;
    private int originX;
    private int originY;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.BLACK);
        highlightPaint.setColor(0x40000000);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        currentKey = null;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        setMeasuredDimension(keyboard.width + getPaddingLeft() + getPaddingRight(),
                keyboard.height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (Key key : keyboard.getKeys()) {
            if (key == currentKey) {
                rect.set(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
                canvas.drawRect(rect, highlightPaint);
            }
            String label = key.getLabel();
            if (label != null) {
                labelPaint.setTextSize(key.getHeight() * 0.45f);
                float baseline = key.getY() + key.getHeight() / 2f
                        - (labelPaint.ascent() + labelPaint.descent()) / 2f;
                canvas.drawText(label, key.getX() + key.getWidth() / 2f, baseline, labelPaint);
            }
        }
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    public void showMoreKeysPanel(View parentView, PanelListener listener, int pointX, int pointY,
                                  InputActionListener actionListener) {
        this.panelListener = listener;
        this.actionListener = actionListener != null ? actionListener : InputActionListener.EMPTY;
        View container = getContainerView();
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        // centered over the point, kept inside the parent, bottom at the point
        int x = pointX - width / 2;
        x = Math.max(0, Math.min(x, parentView.getWidth() - width));
        int y = pointY - height;
        originX = x + (container == this ? 0 : getLeft());
        originY = y + (container == this ? 0 : getTop());

        int[] location = new int[2];
        parentView.getLocationInWindow(location);
        listener.closeAllPreviews(this);
        listener.showPanel(this);
        ViewLayoutUtils.placeViewAt(container, location[0] + x, location[1] + y, width, height);
    }

    @Override
    public void dismissMoreKeysPanel() {
        currentKey = null;
        if (panelListener != null) {
            panelListener.hidePanel(this);
        }
    }

    private void trackKey(int x, int y) {
        Key key = keyDetector.detectHitKey(x, y);
        if (key != currentKey) {
            currentKey = key;
            invalidate();
        }
    }

    @Override
    public void onDownEvent(int x, int y, int pointerId, long eventTime) {
        trackKey(x, y);
    }

    @Override
    public void onMoveEvent(int x, int y, int pointerId, long eventTime) {
        trackKey(x, y);
    }

    /**
     * Sends the key under the finger, if any, and closes the panel.
     */
    @Override
    public void onUpEvent(int x, int y, int pointerId, long eventTime) {
        trackKey(x, y);
        Key key = currentKey;
        if (key != null) {
            int code = key.getCode();
            actionListener.sendKey(code, key, 0, true);
            if (key.getOutputText() != null) {
                actionListener.sendText(key.getOutputText());
            } else {
                actionListener.sendCode(code, -1, -1, false);
            }
            actionListener.onKeyRelease(code, false);
        }
        dismissMoreKeysPanel();
    }

    @Override
    public int translateX(int x) {
        return x - originX;
    }

    @Override
    public int translateY(int y) {
        return y - originY;
    }

    /**
     * The view added to the overlay: the layout holding this view, or the view itself.
     */
    @Override
    public View getContainerView() {
        ViewParent parent = getParent();
        return parent instanceof ViewGroup && !(parent instanceof PreviewPlacerView)
                ? (View) parent : this;
    }

    @Override
    public boolean isShowingInParent() {
        return getContainerView().getParent() != null;
    }

    @Override
    public void removeFromParent() {
        View container = getContainerView();
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
    }
}

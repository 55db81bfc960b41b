/*
 * Shows a dimmed overlay the height of the keyboard, aligned to the bottom of its parent, holding
 * a guide bubble that a triangular arrow links to an anchor point. BubbleLayout places its
 * anchorView child only on the first layout pass: it picks whether the bubble goes above or below
 * the anchor and keeps it horizontally inside the overlay, and later layouts reuse that rectangle.
 * The module counts as shown while the overlay has children. A touch, back press or hide calls
 * dismiss, which clears the children, removes the module in a posted task and passes the guide id
 * to the listener.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;

public class KeyboardGuideModule extends Module {

    private BubbleLayout bubble;

    public interface GuideDismissListener {
        void onDismiss(String id);
    }

    @Override
    public View createView(ViewGroup parent) {
        bubble = new BubbleLayout(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT height so the overlay covers exactly the keyboard area.
        params.height = KeyboardUiUtil.getKeyboardHeight();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bubble.setLayoutParams(params);
        return bubble;
    }

    @Override
    public boolean isShown() {
        return bubble.hasChildren();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // The guard stops a second hide from posting another module dismissal and notifying the
        // listener again.
        if (bubble.hasChildren()) {
            bubble.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (bubble.hasChildren()) {
            // The back press is consumed only while a guide is displayed; otherwise it falls
            // through to the base behaviour.
            dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    public void dismiss() {
        bubble.dismiss();
    }

    private static class BubbleLayout extends FrameLayout {
        boolean arrowAbove = false;
        /**
         * Arrow tip position; anchorY arrives in screen coordinates and becomes local on the first
         * layout pass.
         */
        private int anchorX;
        private int anchorY;
        private int arrowHeight;
        private int arrowWidth;
        private int arrowColor;
        private Rect bubbleRect = new Rect();
        private View anchorView;
        private Rect anchorRect;
        /**
         * Makes the placement in onLayout run only once, so the screen-to-local conversion and the
         * offsets are never applied twice.
         */
        private boolean laidOut;
        private String guideId;
        private GuideDismissListener listener;
        /**
         * Horizontal inset used when the bubble is pushed back inside the overlay's left or right
         * edge.
         */
        private int margin;
        private int offsetX;
        private int offsetY;

        public BubbleLayout(Context context) {
            super(context);
        }

        public BubbleLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void dismiss() {
            setVisibility(GONE);
            removeAllViews();
            // Module removal is posted so it runs after the current call, for example a touch
            // dispatch, has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUiUtil.dismissModule(ModuleType.KEYBOARD_GUIDE);
                }
            });
            if (listener != null) {
                listener.onDismiss(guideId);
            }
        }

        public boolean hasChildren() {
            return getChildCount() > 0;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // With no children nothing is drawn, not even the dim background.
            if (getChildCount() == 0) {
                return;
            }
            Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDrawPaint.setColor(Color.BLACK);
            // Alpha 90 of 255 gives a partial black dim, drawn before the children so they appear
            // on top of it.
            mDrawPaint.setAlpha(90);
            Rect bg = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawRect(bg, mDrawPaint);

            super.dispatchDraw(canvas);
            Path path = new Path();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arrowColor);

            // Example above: anchor (200, 500), arrowWidth 40, arrowHeight 20 gives the triangle
            // (200,500), (180,480), (220,480), pointing down at the anchor; below, the tip starts
            // at the anchor rect's bottom edge instead.
            if (arrowAbove) {
                path.moveTo(anchorX, anchorY);
                path.lineTo(anchorX - arrowWidth / 2, anchorY - arrowHeight);
                path.lineTo(anchorX + arrowWidth / 2, anchorY - arrowHeight);
            } else {
                path.moveTo(anchorX, anchorY + anchorRect.height());
                path.lineTo(anchorX - arrowWidth / 2, anchorY + anchorRect.height() + arrowHeight);
                path.lineTo(anchorX + arrowWidth / 2, anchorY + anchorRect.height() + arrowHeight);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (getChildCount() == 0) {
                return;
            }
            int arrowMinHeight = arrowHeight;
            // Vertical space the bubble needs: the child's measured height plus the arrow gap.
            int childPaddingVer = anchorView.getMeasuredHeight() + arrowMinHeight;
            int childWidth = anchorView.getMeasuredWidth();
            int[] xy = new int[2];
            getLocationOnScreen(xy);

            if (!laidOut) {
                laidOut = true;
                // Example: screen y 1500 with the layout's top at 1200 gives a local anchorY of
                // 300.
                anchorY = anchorY - xy[1];
                final int rectWidth = anchorRect.width();
                final int rectHeight = anchorRect.height();
                // Re-centres anchorRect horizontally on anchorX at the local anchorY, keeping its
                // width and height.
                anchorRect.left = anchorX - rectWidth / 2;
                anchorRect.top = anchorY;
                anchorRect.right = anchorX + rectWidth / 2;
                anchorRect.bottom = anchorY + rectHeight;

                // Place the bubble above the anchor unless the anchor is off-screen at the top,
                // or it fits below while lacking room above.
                if (anchorY >= 0
                        && (anchorY + childPaddingVer + anchorRect.height() > getMeasuredHeight() ||
                        anchorY - childPaddingVer >= 0)) {
                    // Example: anchorY 300, needed space 220, rect height 40, overlay 600; below
                    // would fit (560 ≤ 600), but 300 - 220 = 80 ≥ 0, so the bubble still goes
                    // above.
                    arrowAbove = true;
                } else {
                    arrowAbove = false;
                }
                // Offsets are added after the side is chosen, so they move the bubble but never
                // change which side it is on.
                anchorY += offsetY;
                anchorX += offsetX;
                if (arrowAbove) {
                    // Above: the bubble ends arrowHeight above the anchor and is exactly the
                    // child's height; below mirrors this from the rect's bottom.
                    bubbleRect.top = anchorY - childPaddingVer;
                    bubbleRect.bottom = anchorY - arrowMinHeight;
                } else {
                    bubbleRect.top = anchorY + anchorRect.height() + arrowMinHeight;
                    bubbleRect.bottom = anchorY + anchorRect.height() + childPaddingVer;
                }
                // Example: width 1080, child 400, margin 16, anchorX 1000; 1000 + 200 > 1080, so
                // right = 1064 and left = 664.
                if (anchorX + childWidth / 2 > getMeasuredWidth()) {
                    bubbleRect.right = getMeasuredWidth() - margin;
                    bubbleRect.left = getMeasuredWidth() - childWidth - margin;
                } else if (anchorX - childWidth / 2 < 0) {
                    bubbleRect.left = margin;
                    bubbleRect.right = bubbleRect.left + childWidth;
                } else {
                    bubbleRect.left = anchorX - childWidth / 2;
                    bubbleRect.right = anchorX + childWidth / 2;
                }
            }

            // Runs on every layout pass, reusing the rectangle computed on the first one.
            anchorView.layout(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any touch dismisses first; the event is then left unconsumed only when it falls
            // inside anchorRect, and a null anchorRect means it is consumed.
            dismiss();
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean consume = anchorRect != null && anchorRect.contains(x, y);
            return !consume;
        }
    }
}

/*
 * Plays an overlay of up to 25 gift images that fall and bounce under GiftPhysics and then fade
 * out one after another. start clears any earlier run and posts MSG_FALLING, which adds an
 * ImageView every 80 ms, and MSG_FADING 1.5 s later, which fades the oldest remaining gift every
 * 100 ms and notifies the EndListener once none are left. Each added child triggers a layout where
 * onLayout gives any bodiless child a body, and onDraw steps the world and copies body positions
 * and angles onto the children.
 */
package com.bralerix.widget.christmas;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GiftView extends FrameLayout {

    private static final int MSG_FALLING = 1;
    private static final int MSG_FADING = 2;

    private final int maxGifts = 25;

    private int spawnCount = 0;
    private int fadeIndex = 0;

    private int[] giftDrawables = {
            R.drawable.ic_christmas_large_bell,
            R.drawable.ic_christmas_large_candy,
            R.drawable.ic_christmas_large_gift,
            R.drawable.ic_christmas_large_sock,
            R.drawable.ic_christmas_large_tree,
            R.drawable.ic_christmas_large_wreath
    };

    private List<View> giftViews = new ArrayList<>();
    private final Object lock = new Object();
    private GiftPhysics physics;
    private GiftHandler handler;

    private EndListener endListener;

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initPhysics();
    }

    private void initPhysics() {
        physics = new GiftPhysics(getResources().getDisplayMetrics().density);
    }

    private void addGiftImage() {
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ImageView gift = new ImageView(getContext());
        gift.setClickable(false);
        // The count is raised before this runs, so the first gift uses the candy and the sixth the
        // bell.
        gift.setImageResource(giftDrawables[spawnCount % giftDrawables.length]);

        addView(gift, layoutParams);
        synchronized (lock) {
            giftViews.add(gift);
        }
    }

    private void fadeOutNextGift() {
        synchronized (lock) {
            // Each call fades the gift at fadeIndex and schedules the next call in 100 ms; the
            // view stays in giftViews and leaves the layout, its body destroyed through
            // removeView, when the 300 ms fade ends.
            if (giftViews.size() > 0 && fadeIndex < giftViews.size()) {
                final View v = giftViews.get(fadeIndex);
                Animation animation = AnimationUtils.loadAnimation(
                        getContext(), android.R.anim.fade_out);
                animation.setDuration(300);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeView(v);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                v.startAnimation(animation);
                fadeIndex++;
                handler.sendEmptyMessageDelayed(MSG_FADING, 100);
            } else {
                // Reached on the call after the list has been emptied; nothing further is posted,
                // so the fade chain stops here.
                if (endListener != null) {
                    endListener.onFinished();
                }
            }

            // Once every listed gift has been faded the list is reset, so the next call takes the
            // finished branch above.
            if (fadeIndex == giftViews.size()) {
                giftViews.clear();
                fadeIndex = 0;
            }
        }
    }

    public void start() {
        giftViews.clear();
        // removeAllViews does not go through the removeView override, so bodies are destroyed here
        // first.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            physics.removeBody(getChildAt(i));
        }
        removeAllViews();
        spawnCount = 0;
        fadeIndex = 0;

        if (handler == null) {
            handler = new GiftHandler(getContext());
        }

        handler.sendEmptyMessage(MSG_FALLING);
        // Fading starts 1.5 s in while gifts are still arriving, since 25 gifts at 80 ms take
        // about 2 s.
        handler.sendEmptyMessageDelayed(MSG_FADING, 1500);
    }

    /**
     * Cancels pending spawn and fade messages and removes every gift with its body; the
     * EndListener is not called.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (giftViews.size() > 0) {
            for (View v : giftViews) {
                if (v != null) {
                    physics.removeBody(v);
                }
            }
            giftViews.clear();
        }

        removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without dispatching means neither this view nor its gifts take touches,
        // so they pass to what lies underneath.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        physics.step();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            final org.jbox2d.dynamics.Body tag = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            if (physics.hasBody(view)) {
                // Bodies are placed by their centre, so half the view size is subtracted to get
                // the top-left corner.
                view.setX(physics.toPixels(tag.getPosition().x) - (view.getWidth() / 2));
                view.setY(physics.toPixels(tag.getPosition().y) - (view.getHeight() / 2));
                view.setRotation(physics.toDegrees(tag.getAngle() % 360));
            }
        }

        // Requests another frame at once, which keeps the simulation running while the view is
        // drawn.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the walls for the current size, which onSizeChanged has already passed to
        // physics during layout.
        physics.initWorld();

        // Make sure you call physics.initWorld() first, then add..
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            final org.jbox2d.dynamics.Body tag = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            // New children get their first body; when the layout changed, every gift is re-dropped
            // from its current on-screen place, which dropGift may mirror.
            if (tag == null || changed) {
                if (tag != null) {
                    physics.removeBody(view);
                }
                physics.dropGift(view);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        physics.setSize(w, h);
    }

    @Override
    public void removeView(View view) {
        // Destroys the body first so onDraw stops moving the view and the world no longer holds
        // it.
        physics.removeBody(view);
        super.removeView(view);
    }

    private class GiftHandler extends Handler {
        private WeakReference<Context> contextRef;

        GiftHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef == null || contextRef.get() == null) return;
            switch (msg.what) {
                case MSG_FALLING:
                    // Returning without reposting ends the spawn chain after 25 gifts.
                    if (spawnCount >= maxGifts) return;

                    spawnCount++;
                    addGiftImage();
                    sendEmptyMessageDelayed(MSG_FALLING, 80);
                    break;

                case MSG_FADING:
                    fadeOutNextGift();
                    break;

                default:
                    break;
            }
        }
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public interface EndListener {

        void onFinished();
    }
}

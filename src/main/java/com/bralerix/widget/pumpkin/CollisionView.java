/*
 * Shows pumpkin images whose motion comes from a jbox2d simulation held in PhysicsWorld. start
 * clears earlier state, then SpawnHandler adds one image every 100 ms up to maxPumpkins (message
 * 1), and from 2 s after start removes them one every 100 ms (message 2); once the list is empty
 * it calls the EndListener. onLayout gives bodies to children that lack one, or to every child
 * when the layout changed, on alternating sides. onDraw steps the world, copies each body's
 * position and angle onto its view, and invalidates so that it runs again next frame.
 */
package com.bralerix.widget.pumpkin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 撞击容器
 */
public class CollisionView extends FrameLayout {
    /**
     * 结束动画回调
     */
    private EndListener endListener;
    /**
     * Built with the display density, which PhysicsWorld uses as the density of every fixture.
     */
    private PhysicsWorld world;
    /**
     * 异步加载移除对象句柄
     */
    private SpawnHandler handler;
    /**
     * Guards pumpkinViews and removedCount in addPumpkin and removeNextPumpkin.
     */
    private final Object lock = new Object();
    private final int maxPumpkins = 20;
    /**
     * 控件数量
     */
    private int spawnedCount = 0;
    /**
     * Index in pumpkinViews of the next view to remove.
     */
    private int removedCount = 0;
    private List<View> pumpkinViews = new ArrayList<>();

    public CollisionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setupWorld();
    }

    private void setupWorld() {
        world = new PhysicsWorld(getResources().getDisplayMetrics().density);
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(500);
        // Only disappearance is animated, a 500 ms fade-out; new pumpkins appear at once and
        // neighbours do not animate.
        transition.setAnimator(LayoutTransition.APPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        Animator disappearing = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_out);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearing);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        setLayoutTransition(transition);
    }

    /**
     * Add animation of one pumpkin, execute asynchronously
     */
    private void addPumpkin() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView circleView = new ImageView(getContext());
        circleView.setClickable(false);
        circleView.setImageResource(R.drawable.ic_halloween_pumpkin_large);
        // PhysicsWorld.addBody reads this tag to give the view a circle shape; the body itself is
        // added in the next onLayout.
        circleView.setTag(R.id.collision_circle_view_tag, true);
        addView(circleView, params);
        synchronized (lock) {
            pumpkinViews.add(circleView);
        }
    }

    /**
     * Asynchronous removal of a pumpkin
     */
    private void removeNextPumpkin() {
        synchronized (lock) {
            // Removes views in the order they were added and queues the next removal 100 ms later.
            // Only a message that finds nothing left calls the end listener.
            if (pumpkinViews.size() > 0 && removedCount < pumpkinViews.size()) {
                removeView(pumpkinViews.get(removedCount));
                removedCount++;
                handler.sendEmptyMessageDelayed(2, 100);
            } else if (endListener != null) {
                endListener.onAnimationEnd();
            }
            // After the last removal the list and index reset, so the still-queued message finds
            // the list empty and ends the animation.
            if (removedCount == pumpkinViews.size()) {
                pumpkinViews.clear();
                removedCount = 0;
            }
        }
    }

    /**
     * 开始动画
     */
    public void start() {
        // cancel the pending spawns and removals, and clear and remove pumpkin views with their
        // bodies
        release();
        spawnedCount = 0;
        removedCount = 0;
        // initialize a handler to asynchronize spawning pumpkin
        if (handler == null) {
            handler = new SpawnHandler(getContext());
        }
        // Spawning starts at once and removal after 2000 ms; twenty spawns 100 ms apart take about
        // that long.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    public void release() {
        if (handler != null) {
            // A null token drops every queued spawn and removal message.
            handler.removeCallbacksAndMessages(null);
        }
        if (pumpkinViews.size() > 0) {
            for (View view : pumpkinViews) {
                if (view != null) {
                    world.removeBody(view);
                }
            }
            pumpkinViews.clear();
        }
        removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports every touch as unhandled and never passes it to the children.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Queued messages are dropped so that nothing is added to or removed from a detached
            // view.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One fixed 1/30 s step per frame drawn, whatever the real frame time.
        world.step();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            org.jbox2d.dynamics.Body body = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            if (view != null && world.hasBody(view)) {
                // Body positions are view centres in meters: a centre at 10 m is 200 px, so an 80
                // px wide view gets x 160.
                view.setX(world.toPixels(body.getPosition().x) - view.getWidth() / 2);
                view.setY(world.toPixels(body.getPosition().y) - view.getHeight() / 2);
                // The angle is reduced with % 360 while still in radians, then converted to
                // degrees.
                view.setRotation(world.toDegrees(body.getAngle() % 360));
            }
        }
        // Requests another frame at once, which keeps the simulation running.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the four walls on every layout so that they match the size set in
        // onSizeChanged.
        world.initWorld();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            org.jbox2d.dynamics.Body body = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            // New children get a body at their laid-out position; when the layout changed, every
            // child's body is recreated from its current position.
            if (body == null || changed) {
                world.removeBody(view);
                world.addBodyAlternating(view);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        world.setSize(w, h);
    }

    @Override
    public void removeView(View view) {
        // The body is destroyed before the view leaves, so onDraw never sees a body without its
        // view.
        world.removeBody(view);
        super.removeView(view);
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    /**
     * 动画结束回调
     */
    public interface EndListener {
        /**
         * 动画结束时调用
         */
        void onAnimationEnd();
    }

    private class SpawnHandler extends Handler {

        private WeakReference<Context> contextRef;

        SpawnHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores messages once the context has been collected.
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Returning without rescheduling ends the spawn chain at the cap.
                    if (spawnedCount >= maxPumpkins) {
                        return;
                    }
                    spawnedCount++;
                    addPumpkin();
                    sendEmptyMessageDelayed(1, 100);
                    break;
                case 2:
                    removeNextPumpkin();
                    break;
                default:
                    break;
            }
        }
    }
}

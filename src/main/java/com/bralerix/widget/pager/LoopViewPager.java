/*
 * ViewPager that shows a wrapped adapter in a loop and can advance by itself. setAdapter wraps the
 * given adapter in LoopPagerAdapter. getCurrentItem, setCurrentItem and the forwarded page
 * listener callbacks all work in real positions. An internal listener jumps without animation from
 * an extra end page to the matching real page once movement stops. Auto-scroll runs as what-0
 * messages on AutoScrollHandler, each scrolling one page and queuing the next. The scroller is
 * replaced by reflection with a DurationScroller so that auto and swipe scrolls can use different
 * duration factors. Touch dispatch pauses and resumes auto-scroll and decides whether the parent
 * may intercept.
 */
package com.bralerix.widget.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class LoopViewPager extends ViewPager {

    private Handler autoScrollHandler;
    /**
     * User listener; internalPageListener forwards real positions to it.
     */
    ViewPager.OnPageChangeListener pageListener;
    private LoopPagerAdapter loopAdapter;

    private boolean boundaryCaching = false;
    private long interval = 1500L;
    /**
     * 0 makes scrollToNext go backward; any other value goes forward.
     */
    private int direction = 1;
    private boolean stopScrollWhenTouch = true;
    /**
     * 0 leaves border swipes alone, 1 jumps to the other end of the loop, and 2 lets the parent
     * take the gesture.
     */
    private int slideBorderMode = 0;
    private boolean borderAnimation = true;
    /**
     * Applied to the scroller only while AutoScrollHandler starts a scroll.
     */
    private double autoScrollDurationFactor = 1.0;
    /**
     * Scroller factor outside automatic ticks, restored after each one.
     */
    private double swipeScrollDurationFactor = 1.0;

    private boolean autoScrolling = false;
    /**
     * Set when a touch-down paused a running auto-scroll; a later ACTION_UP then restarts it.
     */
    private boolean stoppedByTouch = false;

    private float touchX = 0;
    /**
     * Horizontal press position, compared with touchX to tell the swipe direction at a border.
     */
    private float downX = 0;
    private float downY = 0;

    private DurationScroller scroller = null;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /**
     * 使用自定义滚动工具，实现加载下一页时调用ViewPager默认的滚动，自动轮播时使用自定义滚动时间
     */
    private static class AutoScrollHandler extends Handler {

        /**
         * Weak so that a queued delayed message does not keep the pager reachable.
         */
        private final WeakReference<LoopViewPager> pagerRef;

        AutoScrollHandler(LoopViewPager pager) {
            this.pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LoopViewPager loopViewPager = pagerRef.get();
                if (loopViewPager != null) {
                    // 自动轮播滚动
                    loopViewPager.scroller.setDurationFactor(loopViewPager.autoScrollDurationFactor);
                    // 执行ViewPager的默认滚动
                    loopViewPager.scrollToNext();
                    // 用默认滚动时间加后退间隔，再次调用自动轮播定时器
                    loopViewPager.scroller.setDurationFactor(loopViewPager.swipeScrollDurationFactor);
                    // getDuration reports the scroll just started, already scaled by the auto
                    // factor; with interval 1500 and a 600 ms scroll the next tick comes 2100 ms
                    // later.
                    loopViewPager.scheduleAutoScroll(loopViewPager.interval + loopViewPager.scroller.getDuration());
                }
            }
        }
    }

    private void scheduleAutoScroll(long delayTimeInMills) {
        // Removing first keeps at most one tick queued, even when start is called repeatedly.
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    /**
     * Swaps ViewPager's private mScroller for a DurationScroller built with ViewPager's own
     * sInterpolator, so that scroll curves stay the same and only durations change. On any
     * exception the stack trace is printed, the stock scroller stays in place and scroller stays
     * null.
     */
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现循环滚动
     */
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        private float lastOffset = -1;
        // Real position last reported through onPageSelected, kept as a float but compared with
        // ints.
        private float lastPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = loopAdapter.toRealPosition(position);
            // With 3 real pages, adapter 4 and adapter 1 both map to real 0, so the jump from the
            // extra page does not report the same selection twice.
            if (lastPosition != realPosition) {
                lastPosition = realPosition;
                if (pageListener != null) {
                    pageListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;
            if (loopAdapter != null) {
                realPosition = loopAdapter.toRealPosition(position);
                // Two callbacks in a row at offset 0 on an extra page mean it has settled there.
                // setCurrentItem takes a real position: adapter 0 maps to real 2, which becomes
                // adapter 3 with 3 real pages.
                if (positionOffset == 0.0f && lastOffset == 0.0f && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            lastOffset = positionOffset;
            if (pageListener != null) {
                // For the last real page the offset is not forwarded as partial progress: past
                // half the listener sees page 0, otherwise the last page, both at offset 0.
                if (realPosition != loopAdapter.getRealCount() - 1) {
                    pageListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        pageListener.onPageScrolled(0, 0.0f, 0);
                    } else {
                        pageListener.onPageScrolled(realPosition, 0.0f, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                // super is used because the override returns the real position, and the raw
                // adapter position is needed here.
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.toRealPosition(position);
                // Once idle on an extra page, it jumps without animation to the same content among
                // the real pages.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    private void initPager() {
        // Calls super directly because the override below only stores the user listener, so the
        // internal one cannot be replaced.
        super.setOnPageChangeListener(internalPageListener);
        autoScrollHandler = new AutoScrollHandler(this);
        replaceScroller();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Needs loopAdapter, so setAdapter must have run first; real 0 becomes adapter 1 while
        // looping.
        super.setCurrentItem(loopAdapter.toAdapterPosition(item), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * 在触摸停止自动轮播开关开启时，实现用户滑动事件监听，触摸时停止滚动，抬起时重新自动轮播
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // A press pauses a running auto-scroll; the release resumes it only if this press paused
        // it.
        if (stopScrollWhenTouch) {
            // 触摸时停止自动轮播，再抬起时重新开启
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if (event.getAction() == MotionEvent.ACTION_UP && stoppedByTouch) {
                startAutoScroll();
            }
        }

        // 第一页往回滑或最后一页往后滑不放行，给外容器的ViewPager使用，使外容器为第一页时可以往回滑，最后一页可以往后滑
        // 2：交给外容器处理；1：切换到循环另一端
        if (slideBorderMode == 2 || slideBorderMode == 1) {
            // getCurrentItem and getAdapter return real values here, so pageCount is the real page
            // count and currentItem is a real position.
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // 第一页往后滑，或者最后一页往前滑
            if ((currentItem == 0 && downX < touchX) || (currentItem == pageCount - 1 && downX > touchX)) {
                if (slideBorderMode == 2) {
                    // 不做任何事，让外面的ViewPager处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 切换到循环另一端
                    if (pageCount > 1) {
                        // With 5 pages, page 0 jumps to 4 and page 4 jumps to 0.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returns early, so the vertical-move handling below does not run for border
                // swipes.
                return super.dispatchTouchEvent(event);
            }
        }

        // 按下时记录纵向位置；抬起时若有纵向位移则禁止外容器拦截，否则允许拦截并恢复自动轮播
        boolean findMove;
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            findMove = false;
        } else {
            // Only ACTION_UP with any vertical change counts as a move. Every other event frees
            // the parent to intercept; an ACTION_UP without one, or an ACTION_CANCEL, also
            // reschedules auto-scroll with stopScrollWhenTouch.
            findMove = action == MotionEvent.ACTION_UP && Math.abs(downY - event.getY()) > 0;
        }
        if (findMove) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
            if (stopScrollWhenTouch
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                // On an ACTION_UP this can follow the call at the top of this method; both
                // schedule through removeMessages, so one tick stays queued.
                startAutoScroll();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 自动轮播滚动
     */
    public void startAutoScroll() {
        autoScrolling = true;
        // With interval 1500, a last duration of 600, auto factor 2 and swipe factor 1, the first
        // tick is due after 1500 + 600 / 2 * 1 = 1800 ms.
        scheduleAutoScroll((long) (interval + (double) scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor));
    }

    /**
     * 取得内容Adapter
     *
     * @return 内容Adapter
     */
    @Override
    public PagerAdapter getAdapter() {
        if (loopAdapter != null) {
            // Returns the caller's adapter, so counts seen outside exclude the two extra pages.
            return loopAdapter.getRealAdapter();
        } else {
            return null;
        }
    }

    /**
     * 取得当前内容
     */
    @Override
    public int getCurrentItem() {
        if (null != loopAdapter) {
            int position = super.getCurrentItem();
            // Converts the adapter position to a real one; it is 0 before any adapter is set.
            return loopAdapter.toRealPosition(position);
        } else {
            return 0;
        }
    }

    /**
     * 获取自动轮播方向
     */
    public int getDirection() {
        // Any nonzero stored direction reads back as 1.
        return (this.direction == 0 ? 0 : 1);
    }

    /**
     * 获取自动轮播间隔时间
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 获取滑动到边框行为
     */
    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        // Only cancels the queued tick; a scroll already in motion finishes.
        autoScrollHandler.removeMessages(0);
    }

    /**
     * With 3 real pages, going forward from real 2 asks for 3, which becomes adapter 4 (the extra
     * page), and the internal listener then jumps to adapter 1. Going backward from 0 asks for -1,
     * which becomes adapter 0.
     */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int position = getCurrentItem();
        if (adapter != null && adapter.getCount() > 1) {
            if (direction == 0) {
                position--;
            } else {
                position++;
            }
            setCurrentItem(position, borderAnimation);
        }
    }

    /**
     * 设置内容Adapter
     *
     * @param adapter Adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call builds a new LoopPagerAdapter with the current caching flag and then shows
        // real page 0.
        loopAdapter = new LoopPagerAdapter(adapter);
        loopAdapter.setCacheBoundaries(boundaryCaching);
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
    }

    /**
     * 设置自动轮播滚动用时的因子
     */
    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    /**
     * 设置边界滑动动画
     */
    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }

    /**
     * Stored for adapters set later and applied at once to the current one.
     */
    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
        if (loopAdapter != null) {
            loopAdapter.setCacheBoundaries(boundaryCaching);
        }
    }

    /**
     * 设置当前内容
     *
     * @param item Position
     */
    @Override
    public void setCurrentItem(int item) {
        // Only scrolls, with animation, when the real position differs.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    /**
     * 设置自动轮播方向
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 设置滑到边界行为
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * 设置是否在触动时停止滚动
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * 设置滑动时滚动用时的因子
     */
    public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
        this.swipeScrollDurationFactor = swipeScrollDurationFactor;
    }
}

package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip over a pager of online content (GIF tags, sticker groups). Subclasses load the
 * tabs in {@link #onReload()} and fill both adapters; this class shows loading, error and
 * content, keeps the strip and the pager in step and reports tab changes to
 * {@link #onTagSelected}.
 */
public abstract class OnlineView<T extends IndicatorItem> extends LinearLayout
        implements ErrorView.ErrorListener, IndicatorAdapter.IndicatorClickListener<T> {

    /**
     * The context the view runs in, an activity when it is hosted by one.
     */
    protected final Context hostActivity;
    protected final ViewPager viewPager;
    /**
     * A subclass's extra content view, set in onViewsCreated.
     */
    protected View contentView;
    /**
     * Set once the view is released; late responses are then dropped.
     */
    protected boolean loading;
    /**
     * The tab to select after loading; -1 keeps the current one.
     */
    protected int selectedIndex;
    protected long startTime;
    protected long endTime;
    /**
     * The position chosen by the host (e.g. a recent/trending tab) and the one before it.
     */
    protected int currentPosition;
    protected int lastPosition;

    private final RecyclerViewIndicator indicator;
    private final ProgressBar progressBar;
    private final ErrorView errorView;
    private final IndicatorAdapter<T> indicatorAdapter;
    private final ViewPagerAdapter<T> pagerAdapter;

    /**
     * The pages of the pager, one per item.
     */
    public abstract class ViewPagerAdapter<E> extends PagerAdapter {
        protected final List<E> items = new ArrayList<>();

        public void setItems(List<E> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Creates the page of a position and adds it to the container.
         */
        public abstract Object createItem(ViewGroup container, int position);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @SuppressWarnings("unchecked")
    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostActivity = context;
        setOrientation(VERTICAL);

        indicator = new RecyclerViewIndicator(context);
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight));

        FrameLayout body = new FrameLayout(context);
        viewPager = new ViewPager(context);
        body.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        body.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new ErrorView(context);
        errorView.setVisibility(GONE);
        body.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        indicatorAdapter = createIndicatorAdapter();
        indicatorAdapter.setOnItemClickListener(this);
        indicator.setAdapter(indicatorAdapter);
        pagerAdapter = createViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
                if (position < pagerAdapter.items.size()) {
                    onTagSelected(pagerAdapter.items.get(position), position, false);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onViewsCreated();
    }

    protected abstract IndicatorAdapter createIndicatorAdapter();

    protected abstract ViewPagerAdapter createViewPagerAdapter();

    /**
     * Called once the view's children from its layout exist.
     */
    protected abstract void onViewsCreated();

    /**
     * Starts loading the tabs.
     */
    protected abstract void onReload();

    /**
     * Cancels pending requests.
     */
    protected abstract void releaseResources();

    /**
     * The layout name used in analytics.
     */
    protected abstract String getKAELayout();

    public abstract void onTagSelected(IndicatorItem item, int index, boolean byClick);

    @Override
    public void onItemClick(T item, int position) {
        onTagSelected(item, position, true);
    }

    @Override
    public void onRetry(ErrorView view) {
        loadContent();
    }

    protected IndicatorAdapter getIndicatorAdapter() {
        return indicatorAdapter;
    }

    protected ViewPagerAdapter<T> getViewPagerAdapter() {
        return pagerAdapter;
    }

    protected RecyclerViewIndicator getIndicator() {
        return indicator;
    }

    /**
     * Loads the content from the start.
     */
    public void loadContent() {
        loading = false;
        startTime = SystemClock.elapsedRealtime();
        onReload();
    }

    /**
     * Stops loading for good; later responses are dropped.
     */
    public void release() {
        loading = true;
        releaseResources();
    }

    public void setViewWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            params.width = width;
            setLayoutParams(params);
        }
    }

    public void setTabLabelColor(int color) {
        indicatorAdapter.setColor(color);
    }

    /**
     * The host switched its own tab; the pages are created again for it.
     */
    public void setCurrentPosition(int position) {
        lastPosition = currentPosition;
        currentPosition = position;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the content the first time the view is shown.
     */
    public void onShow() {
        if (pagerAdapter.getCount() == 0) {
            loadContent();
        }
    }

    public void onHide() {
        errorView.setVisibility(GONE);
    }

    protected void showLoading() {
        progressBar.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
    }

    protected void showContent() {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        viewPager.setVisibility(VISIBLE);
    }

    protected void showError() {
        progressBar.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
        errorView.setVisibility(VISIBLE);
        errorView.show(null);
    }

    protected void showErrorWithRetry() {
        progressBar.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
        errorView.setVisibility(VISIBLE);
        errorView.show(this);
    }
}

/*
 * Runs the fun panel's category tabs and swipeable pages. It fetches the category list from the
 * FunContentModel, hands the same list to a tab indicator and to a ViewPager adapter, and keeps
 * the two in step. onUpdate wires the views and starts the fetch, and onFetchCategoryFinish
 * attaches the pager adapter and jumps to the initial page. onPageSelected then reports sessions,
 * updates tracking and reloads the visible page. currentPosition outlives hide and resume, so a
 * later show or refetch reopens the last page, and each page's items arrive through a
 * FunItemFetchListener bound to that page view and index.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.fun;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.manager.stats.InputStats;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunContentModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunContainerView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.FunContentPageView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.FunContentView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji.CustomEmojiView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the listener for page changes, category fetch results, error retries and tab clicks,
 * so most of its flow arrives as callbacks and not as direct calls.
 */
public class FunContentPresenter extends Presenter implements ViewPager.OnPageChangeListener,
        FunContentModel.OnFetchCategoriesFinishListener, FunContainerView.FunContainerListener,
        ErrorView.ErrorListener, IndicatorAdapter.IndicatorClickListener {

    private Context context;
    private FunContentModel contentModel;
    private FunContentView contentView;
    private ViewPager viewPager;
    private RecyclerViewIndicator indicator;
    private FunPagerAdapter pagerAdapter;
    private FunCategoryTabAdapter categoryAdapter;
    /**
     * Local copy of the fetched categories, indexed by page position and read by onPageSelected,
     * refreshCurrentPage and FunItemFetchListener; pagerAdapter holds its own separate copy.
     */
    private List<FunCategoryModel> categories = new ArrayList<>();
    // Whether the page is switched from the indicator
    private boolean fromIndicator = false;
    // Record last selected position
    private int currentPosition = -1;

    /**
     * Reports the click, then broadcasts FUN_TOP_SWITCH_STATE_UPDATE on the default EventBus; any
     * switching is left to its subscribers.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            contentModel.getEventSender().reportHdEmojiSwitchClick();
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_TOP_SWITCH_STATE_UPDATE));
        }
    };

    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardSession.getInstance().switchToVoiceInput(LatinIME.getInstance());
        }
    };

    @Override
    protected void onUpdate(Object model) {
        // Context, model and view are read again on every update, so the fields always follow the
        // latest bound model.
        context = viewHelper.getContext();
        contentModel = (FunContentModel) model;
        contentView = (FunContentView) viewHelper.getView();

        ImageView searchView = viewHelper.select(R.id.fun_content_emoji_search).asImageView();
        if (searchView != null) {
            searchView.setOnClickListener(searchClickListener);
            boolean showSearchView = FeatureFlags.StickerAndGifFlags.isStickerAdEnabled();
            // The icon shows only when both the feature flag and the model allow it; for example,
            // flag on but model off gives GONE.
            showSearchView = contentModel.isShowingSearchIcon() && showSearchView;
            searchView.setVisibility(showSearchView ? View.VISIBLE : View.GONE);
        }

        ImageButton voiceView = viewHelper.select(R.id.fun_voice_button).asImageButton();
        if (voiceView != null) {
            voiceView.setOnClickListener(voiceClickListener);
            // The voice button gets its listener but is always hidden here.
            voiceView.setVisibility(View.GONE);
        }

        viewPager = viewHelper.select(R.id.fun_content_view_pager).asViewPager();

        // Cast without a null check, unlike the search and voice views; later code calls indicator
        // directly.
        indicator = (RecyclerViewIndicator) viewHelper.select(R.id.fun_content_tab).getView();
        categoryAdapter = new FunCategoryTabAdapter();
        indicator.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(this);

        // Created empty and not attached to the pager until categories arrive in
        // onFetchCategoryFinish.
        pagerAdapter = new FunPagerAdapter();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        // The result comes back through onFetchCategoryFinish or onFetchCategoryError.
        loadCategories();
    }

    @Override
    public void onResume() {
        contentModel.getEventSender().onShown();
        // Does nothing on the first show, because currentPosition is still -1 until categories
        // load.
        refreshCurrentPage();
    }

    @Override
    protected void onRefresh() {
        // Stops a pending category fetch before detaching the pager adapter, so a late result
        // cannot reattach an adapter that is being torn down.
        cancelFetch();
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (indicator != null) {
            indicator.setAdapter(categoryAdapter);
        }
    }

    @Override
    public void onHide() {
        // A session is ended only if a page was ever selected; the GIPHY record is then cleared
        // for that page.
        if (currentPosition != -1) {
            contentModel.getEventSender().onSessionEnd(currentPosition);
        }
        contentModel.getEventSender().onHidden();
        clearGiphyRecord(currentPosition);
    }

    @Override
    public void onFetchCategoryFinish(List<FunCategoryModel> categories) {
        // A null or empty list shows the empty state, not the error state.
        if (categories != null && categories.size() > 0) {
            contentView.showContent();
            categoryAdapter.setItems(categories);
            categoryAdapter.notifyDataSetChanged();

            this.categories.clear();
            this.categories.addAll(categories);
            // The adapter is attached before it receives the list; its own setCategories copies
            // the list and notifies, and showInitialPage then selects the page.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setCategories(categories);
            pagerAdapter.notifyDataSetChanged();
            showInitialPage();
        } else {
            contentView.showEmpty();
        }
    }

    @Override
    public void onFetchCategoryError() {
        contentView.showError(this);
    }

    @Override
    public void onRetry(ErrorView errorView) {
        // Retry reloads the whole category list, not a single page.
        loadCategories();
    }

    @Override
    public void onItemClick(IndicatorItem item, int position) {
        // The flag must be set before setCurrentItem, because the page change it causes reads the
        // flag to report a tab-driven switch.
        fromIndicator = true;
        viewPager.setCurrentItem(position);
        indicator.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        clearGiphyRecord(position);
        int previousPosition = currentPosition;
        boolean categoryChanged = (currentPosition != position);
        contentModel.getEventSender().onTagSelected(position, categories.get(position).getKey(), fromIndicator);
        fromIndicator = false;

        // Ends the previous page's session only when leaving a real page for a different one;
        // selecting the same page again keeps its session open.
        if (currentPosition != -1 && currentPosition != position) {
            contentModel.getEventSender().onSessionEnd(currentPosition);
        }

        currentPosition = position;
        categoryAdapter.select(currentPosition);
        indicator.setCurrentItem(currentPosition);

        // The page index itself is recorded as the current input type.
        InputStats.currentType = currentPosition;
        InputStats.recordTypeUsage();

        // Pages are found by the tag loadPage sets to the category key; a page not yet
        // instantiated gives null and is skipped.
        View view = viewPager.findViewWithTag(categories.get(position).getKey());
        if (view != null && view instanceof FunContentPageView) {
            // With a recent page, index 0 is fetched again so newly used items appear; other pages
            // only redraw their existing data.
            if (position == 0 && contentModel.isSupportRecentPage()) {
                FunCategoryModel category = categories.get(position);
                contentModel.fetchRecentData(category, new FunItemFetchListener((FunContentPageView) view, position));
            } else {
                ((FunContentPageView) view).refresh();
            }
        }

        // Example: moving into or out of the custom emoji page logs a tab click and applies any
        // pending custom emoji refresh, while reselecting the same page does neither.
        if ((isEmojiCategory(currentPosition) || isEmojiCategory(previousPosition))
                && categoryChanged) {
            reportEmojiTabClick();
            CustomEmojiManager.getInstance().applyPendingRefresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every scroll state change updates GIPHY tracking for the page that was selected last,
        // not for the page being dragged to.
        updateGiphyTracking(currentPosition);
    }

    private void loadPage(int position, FunContentPageView pageView) {
        // Ignores a missing view or an index past the list, which leaves the page as it was.
        if (pageView == null || categories == null || position >= categories.size()) {
            return;
        }
        FunCategoryModel category = categories.get(position);
        pageView.showLoading();
        // The tag is what onPageSelected and refreshCurrentPage use to find this page again.
        pageView.setTag(category.getKey());
        // A new session starts on each load, including loads started by an error retry.
        contentModel.getEventSender().onSessionStart(position, category.getKey());
        contentModel.fetchItems(category, new FunItemFetchListener(pageView, position));
    }

    private void loadCategories() {
        contentView.showLoading();
        contentModel.fetchCategories(this);
    }

    private void clearGiphyRecord(int position) {
        // Reads the adapter's copy of the list, so it is a no-op for -1 or for a position the
        // adapter does not have yet.
        if (pagerAdapter == null || position < 0) {
            return;
        }
        List<FunCategoryModel> categories = pagerAdapter.getCategories();
        if (categories == null || categories.size() <= position) {
            return;
        }
        FunCategoryModel category = categories.get(position);
        category.clearGiphyUrlRecord();
    }

    private void cancelFetch() {
        contentModel.cancelFetchCategories();
    }

    private void reportEmojiTabClick() {
        TraceLogger.logEvent(AppContext.getContext(), "acme_custom_emoji", "click_tab_to_enter", "click", null);
    }

    private void refreshCurrentPage() {
        if (currentPosition != -1) {
            EmojiLoader emojiService = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            // If the emoji service has not finished loading, the whole content shows loading and
            // nothing is refreshed.
            if (!emojiService.isLoaded()) {
                contentView.showLoading();
                return;
            }
            // Reselects the remembered page in both pager and tabs before refreshing it through
            // refreshItems, not fetchItems.
            viewPager.setCurrentItem(currentPosition);
            indicator.setCurrentItem(currentPosition);
            String key = categories.get(currentPosition).getKey();
            View view = viewPager.findViewWithTag(key);
            if (view != null && view instanceof FunContentPageView) {
                FunCategoryModel category = categories.get(currentPosition);
                FunItemFetchListener itemFetchListener = new FunItemFetchListener(
                        (FunContentPageView) view, currentPosition);
                contentModel.refreshItems(category, itemFetchListener);
            }
        }
    }

    private void updateGiphyTracking(int position) {
        // Same guards as clearGiphyRecord: negative or out-of-range positions are ignored.
        if (pagerAdapter == null || position < 0) {
            return;
        }
        List<FunCategoryModel> categories = pagerAdapter.getCategories();
        if (categories == null || categories.size() <= position) {
            return;
        }
        FunCategoryModel category = categories.get(position);
        category.updateGiphyTracking();
    }

    private void showInitialPage() {
        // The default applies only on the first load; for example, with a recent page the start
        // index is 1, otherwise 0, and later loads keep the last page.
        if (currentPosition == -1) {
            // skip the recent page when it is supported
            currentPosition = contentModel.isSupportRecentPage() ? 1 : 0;
        }
        viewPager.setCurrentItem(currentPosition);
        indicator.setCurrentItem(currentPosition);
    }

    // The custom emoji category is the one keyed "50"
    private boolean isEmojiCategory(int position) {
        List<FunCategoryModel> categories = pagerAdapter.getCategories();
        // A position past the adapter's list is never the emoji category.
        if (categories != null && position < categories.size()) {
            FunCategoryModel category = categories.get(position);
            String emojiKey = String.valueOf(50);
            if (category != null && emojiKey.equals(category.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one page per category; the custom emoji category gets its own view and every other
     * category gets an inflated page view that fetches its items.
     */
    private class FunPagerAdapter extends PagerAdapter {
        private List<FunCategoryModel> categories = new ArrayList<>();

        public void setCategories(List<FunCategoryModel> categories) {
            // An empty or null list is ignored, keeping the previous categories and page count.
            if (categories == null || categories.size() == 0) {
                return;
            }
            this.categories.clear();
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        public void release() {
            //do nothing
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The custom emoji page is created without a tag or a fetch, so onPageSelected's
            // lookup by tag never refreshes it.
            if (isEmojiCategory(position)) {
                return createEmojiView(container, position);
            }
            final FunContentPageView pageView = (FunContentPageView) LayoutInflater.from(context).inflate(
                    R.layout.fun_content_page_view, viewPager, false);
            // Neighbour pages that the pager builds ahead of time show loading and bind their
            // adapter and fetch later, through a Handler on the calling thread; the selected page,
            // or a tab-click target, binds at once.
            if (currentPosition != position && !fromIndicator) {
                pageView.showLoading();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageView.setRecyclerViewAdapter(categories.get(position).getAdapter());
                        // GIPHY tracking is attached only for GIF content whose configured source
                        // is GIPHY.
                        if (contentModel.getFunType() == FunModel.FunType.FUN_TYPE_GIF
                                && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                            categories.get(position).setGiphyTackingManager(pageView.getRecyclerView());
                            categories.get(position).setGiphyTrackingItemListener();
                        }
                        loadPage(position, pageView);
                    }
                });
            } else {
                pageView.setRecyclerViewAdapter(categories.get(position).getAdapter());
                if (contentModel.getFunType() == FunModel.FunType.FUN_TYPE_GIF
                        && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                    categories.get(position).setGiphyTackingManager(pageView.getRecyclerView());
                    categories.get(position).setGiphyTrackingItemListener();
                }
                loadPage(position, pageView);
            }

            // The page is inflated without attaching, then added here, so it joins the container
            // only once.
            container.addView(pageView);
            return pageView;
        }

        private View createEmojiView(ViewGroup container, int position) {
            CustomEmojiView emojiView = new CustomEmojiView(container.getContext());
            container.addView(emojiView);
            return emojiView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only content pages need release; custom emoji views are just removed.
            View view = (View) object;
            if (view instanceof FunContentPageView) {
                ((FunContentPageView) view).release();
            }
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        public List<FunCategoryModel> getCategories() {
            return categories;
        }
    }

    /**
     * Each tab is a bare FrameLayout whose child view is rebuilt by FunViewFactory on every bind,
     * selected or not.
     */
    private class FunCategoryTabAdapter extends IndicatorAdapter {

        protected FunCategoryModel getCategory(int position) {
            // A position past the items gives null, which is passed on to FunViewFactory
            // unchanged.
            if (position < items.size()) {
                return (FunCategoryModel) items.get(position);
            }
            return null;
        }

        public IndicatorViewHolder createHolder(ViewGroup parent, int position) {
            FrameLayout root = new FrameLayout(context);
            return new IndicatorViewHolder(root);
        }

        @Override
        protected void bindUnselected(IndicatorViewHolder holder, int position) {
            FrameLayout frameLayout = (FrameLayout) holder.root;
            FunCategoryModel category = getCategory(position);
            View view = FunViewFactory.createCategoryView(context, category, false);
            // Children are cleared before the null check, so a missing view leaves the tab empty
            // rather than showing a stale icon.
            frameLayout.removeAllViews();
            if (view == null) {
                return;
            }
            frameLayout.addView(view);
        }

        @Override
        protected void bindSelected(IndicatorViewHolder holder, int position) {
            FrameLayout frameLayout = (FrameLayout) holder.root;
            FunCategoryModel category = getCategory(position);
            View view = FunViewFactory.createCategoryView(context, category, true);
            frameLayout.removeAllViews();
            if (view == null) {
                return;
            }
            frameLayout.addView(view);
        }

        @Override
        protected IndicatorItem getItem(int position) {
            return getCategory(position);
        }

        @Override
        protected void onPositionSelected(int i) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // createHolder uses neither of its arguments, so every holder is the same empty
            // FrameLayout.
            return createHolder(parent, viewType);
        }
    }

    /**
     * Retries a single page, with the index and view captured when its load failed.
     */
    private class ErrorRetryListener implements ErrorView.ErrorListener {
        private int position;
        private FunContentPageView pageView;

        ErrorRetryListener(int position, FunContentPageView pageView) {
            this.position = position;
            this.pageView = pageView;
        }

        @Override
        public void onRetry(ErrorView errorView) {
            loadPage(position, pageView);
        }
    }


    /**
     * Delivers one fetch result to the page view and position fixed at creation, looking the
     * category up in the presenter's list at delivery time.
     */
    private class FunItemFetchListener implements FunContentModel.OnItemFetchedListener {
        private final FunContentPageView pageView;

        private final int position;

        FunItemFetchListener(FunContentPageView pageView, int position) {
            this.pageView = pageView;
            this.position = position;
        }

        @Override
        public void onFetchFinish(List<FunItemModel> items) {
            pageView.showContent();
            pageView.setDataList(items);
            // The category picks the layout manager from the delivered items, and the page redraws
            // after data and layout are both set.
            pageView.setRecyclerViewLayoutManager(categories.get(position).
                    getLayoutManager(pageView.getContext(), items));
            pageView.refresh();
        }

        @Override
        public void onFetchError() {
            // The error view's retry reruns loadPage for this page, which shows loading and starts
            // a new session.
            pageView.showError(new ErrorRetryListener(position, pageView));
        }

        @Override
        public void onResultEmpty() {
            pageView.showEmpty();
        }
    }
}

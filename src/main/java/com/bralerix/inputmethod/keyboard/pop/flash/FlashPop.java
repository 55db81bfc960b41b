/*
 * A keyboard pop that slides a row of recommended stickers in from the right edge of the keyboard
 * and can turn into a GIF search panel with a search field and keyword chips. Data arrives through
 * setData or onDataBound, which turn the FlashPopSuggest into a recommendation group for the
 * content adapter. onShow then resets all views off screen and either opens search at once or
 * waits for onItemReady to report item widths before sliding to its resting position. Dragging
 * left past a threshold opens search; dragging right dismisses. Typed text is debounced into a
 * KIKA, Tenor or Giphy request, and tapping a result downloads it, copies it to the GIF cache and
 * shares it into the host editor. popState, the lock-guarded recommendGroup and the per-item load
 * timestamps are shared by all these paths.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopBase;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.PopData;
import com.bralerix.inputmethod.keyboard.pop.flash.model.FlashPopSuggest;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.model.Info;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResultData;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.model.tenor.TenorCategoryObject;
import com.bralerix.model.tenor.TenorCategoryResultData;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.ui.ItemSpacingDecoration;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PrefUtils;
import com.bralerix.widget.SearchEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the drag listener of the content list and as the callback of both adapters, so item
 * binding, loading, readiness and taps all report back here.
 */
public class FlashPop extends KeyboardPopBase implements DraggableRecyclerView.DraggableCallBack, FlashRecommendAdapter.AdapterCallback {

    /**
     * Layout label sent with show and send events: animateToEdge sets "1" when the row is pushed
     * to the right edge and "2" when it is centred.
     */
    private String contentLengthType;
    /**
     * 2dp in pixels; used both as the spacing between list items and as the margin term in the
     * translation maths of animateToEdge.
     */
    private int edgePadding;
    /**
     * Width reported by onItemReady for item 0; zero until that item is laid out, and reset to
     * zero on each show.
     */
    private int popupWidth;
    /**
     * Width of item 1, used to decide between the right-aligned and centred positions.
     */
    private int leftWidth;
    /**
     * Width of item 2; recorded by onItemReady but not used in any position maths here.
     */
    private int rightWidth;
    /**
     * Suggestion taken from the last PopData; supplies the keyword, show type, recommendation
     * group and the flag that opens search directly.
     */
    private FlashPopSuggest suggest;
    private FrameLayout popContainer;
    private ImageView clearKeywordButton;

    private String editorPackageName;
    private DraggableRecyclerView contentList;
    private FlashRecommendAdapter contentAdapter;
    private FlashRecommendAdapter keywordAdapter;
    private Context context;
    /**
     * Built from the suggestion; null when the suggestion has no group or no pops, or after the
     * user edits the search text.
     */
    private FlashRecommendGroupRes recommendGroup;
    /**
     * Current query; set from the host editor or the suggestion keyword when search opens, then
     * kept in step with the search field by its text watcher.
     */
    private String searchText = "";

    /**
     * Guards recommendGroup and the content adapter's group, which setData and the search field's
     * text watcher both replace.
     */
    private final Object lock = new Object();

    /**
     * Created in onViewCreated, so it posts to the thread that created the view; all auto dismiss
     * and search timing runs through it.
     */
    private Handler handler;

    /**
     * Time of the first onShow since the last dismiss; onShow only sets it while it is zero and
     * onDismissed puts it back to zero.
     */
    private long showStartTime = 0;

    private boolean downloading = false;

    private String showSource = POPUP;

    /**
     * Load statistics read from preferences in resetState and written back in onDismissed, so they
     * add up across shows.
     */
    private int successCount;
    private int failCount;
    private int closeCount;

    /**
     * Running mean kept by updateSuccessAvgTime and updateCloseAvgTime; whole milliseconds, since
     * both use integer division.
     */
    private int successAvgTime;//加载耗时（毫秒）
    private int closeAvgTime;//加载耗时（毫秒）

    private FrameLayout tipContainer;

    /**
     * 44dp plus the arrow height, fixed in bindKeywordViews; also the distance the tip container
     * is slid up when hidden.
     */
    private int tipContainerHeight;
    private ImageView tipContainerArrow;
    /**
     * Computed by updateArrowMargin on every reset and applied to the arrow only after animateIn
     * finishes.
     */
    private int arrowRightMargin;

    private SearchEditText searchEditText;

    private View searchEditContainer;
    private View searchIcon;

    private RecyclerView keywordList;
    private TextView searchResTips;
    private View loadingView;
    private ObjectAnimator loadingAnim;
    private ImageView searchResIcon;

    /**
     * Resting X translation chosen by animateToEdge; onDragEnd measures the drag relative to it.
     */
    private int targetTranslationX;

    /**
     * None until the first reset, Normal once settled, Dragging while a finger moves the row,
     * GifSearch once openGifSearch runs.
     */
    private PopState popState = PopState.None;

    /**
     * Dismisses through the pop manager with auto_dismiss set, so the dismiss can be told apart
     * from one the user caused.
     */
    private Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("auto_dismiss", true);
            KeyboardPopManager.getInstance().dismiss(bundle);
        }
    };

    /**
     * Target of the 500 ms debounce in scheduleSearch.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            FlashPop.this.performSearch();
        }
    };

    /**
     * Applies results on a later pass of the handler loop, and unfreezes the list first because
     * openGifSearch froze its layout.
     */
    private final class SearchResultUpdater implements Runnable {
        private List<FlashState> items;

        public void setItems(List<FlashState> items) {
            this.items = items;
        }

        @Override
        public void run() {
            contentList.setLayoutFrozen(false);
            contentAdapter.setItems(items);
        }
    }

    /**
     * A single reused instance, so results that arrive back to back overwrite the pending list
     * before it is applied.
     */
    private SearchResultUpdater resultUpdater = new SearchResultUpdater();

    //key 每个Item的position
    private SparseArray<Long> loadStartTimes = new SparseArray<>();

    /**
     * Default show source; also the source used when the drag gesture opens search.
     */
    private static final String POPUP = "popup";

    @Override
    protected void onViewCreated(Context context) {
        // View lookups and the handler must exist before any data or show call, since setData and
        // resetState use them directly.
        super.onViewCreated(context);
        this.context = context;
        handler = new Handler();
        bindViews((ViewGroup) contentView);
        bindKeywordViews((ViewGroup) contentView);
        // Passed to the base class, whose handling of this value is not shown here.
        setAutoDismissDelay(250);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_pop_flash;
    }

    @Override
    public boolean isCancelable() {
        // Not cancelable, modal and overlay; these flags are read by the pop base and manager.
        return false;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void setData(PopData data) {
        // A null payload closes every pop rather than leaving this one with stale content.
        if (data == null) {
            KeyboardPopManager.getInstance().dismissAll();
            return;
        }
        synchronized (lock) {
            this.recommendGroup = null;
            // The old group is dropped and searching turned off before the new suggestion is read,
            // so an empty or group-less suggestion leaves the adapter empty.
            contentAdapter.clearGroup();
            contentAdapter.setSearching(false);
            keywordAdapter.setSearching(false);
            // Only the first element of the PopData is used, and it must be a FlashPopSuggest or
            // the cast throws.
            suggest = (FlashPopSuggest) data.get(0);
            FlashRecommendGroupRes group = buildRecommendGroup(suggest);
            // A missing or empty group returns early with recommendGroup still null, which later
            // makes restorePosition schedule its own 5 s dismiss.
            if (group == null || group.getPopCount() <= 0) {
                return;
            }
            recommendGroup = group;
            if (contentList != null) {
                // Giphy results need view tracking on the list, so the adapter is attached before
                // it receives the group.
                if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                    contentAdapter.attachTracking(contentList);
                }
            }
            contentAdapter.setGroup(group);
        }
    }

    @Override
    protected void onDataBound(PopData data) {
        if (data == null) {
            KeyboardPopManager.getInstance().dismissAll();
            return;
        }

        // Builds the group again without the lock or clearing the adapter; it only updates
        // recommendGroup and may open search.
        suggest = (FlashPopSuggest) data.get(0);
        FlashRecommendGroupRes group = buildRecommendGroup(suggest);

        if (group != null && group.getPopCount() > 0) {
            recommendGroup = group;
        } else {
            return;
        }

        // The group type is the suggestion's showGifSearchDirectly value, so these two values mean
        // the pop should go straight to search.
        if (SHOW_TYPE_LIGHTING_SUGGEST.equals(recommendGroup.getType()) || SHOW_TYPE_LIGHTING.equals(recommendGroup.getType())) {
            // The check keeps a second bind from rerunning openGifSearch, which would reload tips
            // and reset the search text.
            if (!isGifSearchOpen()) {
                openGifSearch(true, POPUP);
            }
        }
    }

    private void showNoNetwork() {
        // showResults stops the spinner and shows the list, and the next line hides the list again
        // so only the icon and message remain.
        showResults();
        contentList.setVisibility(View.GONE);
        searchResIcon.setVisibility(View.VISIBLE);
        searchResTips.setVisibility(View.VISIBLE);
        searchResIcon.setImageResource(R.drawable.newpopup_ic_on_internet);
        searchResTips.setText("Unable to connect the Internet");
    }

    private void showNoResult() {
        showResults();
        contentList.setVisibility(View.GONE);
        searchResIcon.setVisibility(View.VISIBLE);
        searchResTips.setVisibility(View.VISIBLE);
        searchResIcon.setImageResource(R.drawable.newpopup_ic_no_found);
        searchResTips.setText("No Gif's found");
    }

    /**
     * Hides list and messages but keeps their space (INVISIBLE), then starts a fresh endless 500
     * ms rotation of the spinner.
     */
    private void showLoading() {
        searchResTips.setVisibility(View.INVISIBLE);
        searchResIcon.setVisibility(View.INVISIBLE);
        contentList.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // Cancels an older spinner animation so two animators never drive the same view.
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }
        loadingAnim = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
        loadingAnim.setDuration(500);
        loadingAnim.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnim.start();
    }

    private void showResults() {
        contentList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Clearing the reference lets showLoading know there is no running animator to cancel.
        if (loadingAnim != null) {
            loadingAnim.cancel();
            loadingAnim = null;
        }
    }

    /**
     * Four TipNull placeholders fill the keyword row at once; they are replaced when Tenor
     * categories or local history arrive.
     */
    private void loadTipList() {
        List<FlashState> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            FlashState state = new FlashState();
            state.setType(FlashState.Kind.TipNull);
            items.add(state);
        }
        keywordAdapter.setItems(items);
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            RequestManager.getInstance().getTenorApi().getCategories(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(), "medium")
                    .enqueue(new RequestManager.RequestCallback<TenorCategoryResultData<TenorCategoryObject>>() {
                @Override
                public void success(Response<TenorCategoryResultData<TenorCategoryObject>> response, TenorCategoryResultData<TenorCategoryObject> addonsResultData) {
                    // Each Tenor category search term becomes a Tip chip; a null body or tag list
                    // falls back to the local history.
                    if (addonsResultData != null && addonsResultData.tags != null) {
                        List<FlashState> items = new ArrayList<>();
                        for (TenorCategoryObject tenorCategoryObject : addonsResultData.tags) {
                            FlashState state = new FlashState();
                            state.setType(FlashState.Kind.Tip);
                            state.setSource(RequestConfig.GifSource.TENOR.name());
                            state.setTag(tenorCategoryObject.tenorSearchterm);
                            items.add(state);
                        }
                        keywordAdapter.setItems(items);
                    } else {
                        loadLocalTips();
                    }
                }

                @Override
                public void onError() {
                    loadLocalTips();
                }
            });
        } else {
            loadLocalTips();
        }
    }

    private void loadLocalTips() {
        // With no history the placeholders set by loadTipList stay in place.
        List<String> stringList = FlashPopManager.getInstance().getHistory();
        if (stringList != null) {
            List<FlashState> items = new ArrayList<>();
            for (String item : stringList) {
                FlashState state = new FlashState();
                state.setType(FlashState.Kind.Tip);
                state.setSource(RequestConfig.GifSource.KIKA.name());
                state.setTag(item);
                items.add(state);
            }
            keywordAdapter.setItems(items);
        }
    }

    /**
     * Places the view so the pop and its tip row sit just above the keyboard container on screen.
     */
    protected void adjustTopMargin(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int popHeight = AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.fpopup_recyclerview_container_height_with_shadow);
        int listHeight = tipContainerHeight;
        int viewOffset = NetworkUtils2.getViewOffset(view);
        // Negative, so subtracting it in the sum below adds the arrow height back.
        int keyboardOffset = -AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.fpopup_open_list_arrow_height);

        int[] keyboardLocation = new int[2];
        if (KeyboardUiUtil.getKeyboardContainer() != null) {
            KeyboardUiUtil.getKeyboardContainer().getLocationOnScreen(keyboardLocation);
            // Example: keyboard top at 1500, pop height 200, tip row 150, view offset 0 and arrow
            // 20 give 1500 - 200 - 150 - 0 + 20 = 1170. With no keyboard container the margin is
            // left as it was.
            layoutParams.topMargin = keyboardLocation[1] - popHeight - listHeight - viewOffset - keyboardOffset;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Adapts the Giphy SDK completion handler; the query is kept for ad logging and as the result
     * tag.
     */
    private class GiphySearchCallback implements CompletionHandler {
        private String query;

        public GiphySearchCallback(String query) {
            this.query = query;
        }

        @Override
        public void onComplete(Object result, Throwable e) {
            // The result is cast without a type check; the error argument is passed along but not
            // read.
            handleGiphyResponse((ListMediaResponse) result, e);
        }

        public void handleGiphyResponse(ListMediaResponse listMediaResponse, Throwable e) {
            // Only media with a downsampled fixed-height GIF URL and a fixed-width MP4 URL are
            // kept; anything else is skipped.
            if (listMediaResponse != null && listMediaResponse.getData() != null && listMediaResponse.getData().size() > 0) {
                List<SearchInfo> giphyGifObject = new ArrayList<>();
                int adCount = 0;
                for (Media media : listMediaResponse.getData()) {
                    if (media.getImages() == null) {
                        continue;
                    }
                    if (media.getImages().getFixedHeightDownsampled() == null) {
                        continue;
                    }
                    Image fixedHeightDownsampled = media.getImages().getFixedHeightDownsampled();
                    if (fixedHeightDownsampled == null || TextUtils.isEmpty(fixedHeightDownsampled.getGifUrl())) {
                        continue;
                    }
                    Image fixedWidth = media.getImages().getFixedWidth();
                    if (fixedWidth == null || TextUtils.isEmpty(fixedWidth.getMp4Url())) {
                        continue;
                    }
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.type = 2;
                    searchInfo.id = fixedHeightDownsampled.getMediaId();
                    searchInfo.source = RequestConfig.GifSource.GIPHY.name();
                    Info info = new Info();
                    info.url = fixedHeightDownsampled.getGifUrl();
                    // A failure reading the dimensions is swallowed, leaving the sizes at their
                    // defaults on Info.
                    try {
                        info.height = fixedHeightDownsampled.getHeight();
                        info.width = fixedHeightDownsampled.getWidth();
                    } catch (Exception ignored) {
                    }
                    searchInfo.picInfo = info;
                    // The same Info object serves as both picture and thumbnail.
                    searchInfo.tinyInfo = info;
                    // Media with a tid are inserted at the front, so they lead the list in reverse
                    // arrival order: A(tid), B, C(tid) becomes C, A, B. Each one is counted as an
                    // ad and logged with its tags.
                    if (!TextUtils.isEmpty(media.getTid())) {
                        giphyGifObject.add(0, searchInfo);//插在第一个位置
                        GiphyAdTagManager.getInstance().logSearch(query, media.getTags());
                        adCount++;
                    } else {
                        giphyGifObject.add(searchInfo);
                    }
                    // Every kept media is registered with the ad tag manager under its id and the
                    // current show source.
                    GiphyAdTagManager.getInstance().putMedia(media.getId(), media, showSource);
                }
                EventTracker.EventExtras extras = new EventTracker.EventExtras();
                extras.put("ad_count", "" + adCount);
                TraceLogger.logEventNow(AppContext.getContext(), "flash_pop", "load", "query", extras);
                AnalyticsManager.getInstance().logEventWithFlags(
                        "f_p_l_q", extras.getBundle(), 2);
                // An empty trending query is passed on as the empty tag.
                showSearchResults(giphyGifObject, TextUtils.isEmpty(query) ? "" : query);
            } else {
                // An empty or null response shows "No Gif's found", even when the failure came
                // from the network.
                showNoResult();
            }
        }
    }

    private static final String SHOW_TYPE_LIGHTING = "lighting";
    private static final String SHOW_TYPE_LIGHTING_SUGGEST = "lighting_suggest";

    private EventTracker.EventExtras createEventParams() {
        // Position -1 asks buildEventParams for the tag of every non-text pop with no position.
        return buildEventParams(-1);
    }

    private void reportPopShow() {
        EventTracker.EventExtras extras = createEventParams();
        extras.put("pop_display_content_length", contentLengthType);
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup", "pop_show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("sticker2_fpopup_pop_show", (Bundle) null, 2);
    }

    private void reportPopDismiss() {
    }

    private void reportGifCloseClick() {
        EventTracker.EventExtras extras = createEventParams();
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup_gif_search", "gif_close", "click", extras);
    }

    private void reportSearchClick() {
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("current_text", searchText);
        // Maps the show source to the event label: "lighting" gives flash_btn, "lighting_suggest"
        // gives suggest, anything else gives pop.
        extras.put("from", SHOW_TYPE_LIGHTING.equals(showSource)
                ? "flash_btn" : SHOW_TYPE_LIGHTING_SUGGEST.equals(showSource) ? "suggest" : "pop");
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup_gif_search", "search", "click", extras);
    }

    /**
     * Turns each non-text popup of the suggestion's group into a sticker pop; text popups are
     * dropped, so the pop count can be lower than the list size.
     */
    private FlashRecommendGroupRes buildRecommendGroup(FlashPopSuggest suggest) {
        if (suggest == null) {
            return null;
        }
        MultiRecommendGroup multiGroup = suggest.multiGroup;
        if (multiGroup == null) {
            return null;
        }
        FlashRecommendGroupRes res = new FlashRecommendGroupRes();

        List<FlashRecommendPopRes> popList = new ArrayList<>();
        for (MultiRecommendPopup popup : multiGroup.popupList) {
            FlashRecommendPopRes pop = new FlashRecommendPopRes();
            if (!popup.isGifText()) {
                pop.setType(FlashRecommendPopRes.TYPE_STICKER);
                pop.setUrl(popup.sticker.image.url);
                pop.setSource(popup.sticker.sourceText);
                pop.setId(popup.sticker.packageId);
                pop.setTag(popup.sticker.iconUrl);
                pop.setSticker(popup.sticker);
                popList.add(pop);
            }
        }
        res.setPops(popList);
        // The group type carries the suggestion's showGifSearchDirectly value, which onDataBound
        // checks.
        res.setType(suggest.showGifSearchDirectly);
        return res;
    }

    private void reportSendClick(int position, SearchInfo info) {
        EventTracker.EventExtras extras = buildEventParams(position);
        if (info != null) {
            extras.put("id", info.id);
            extras.put("source", info.source);
            if (info.picInfo != null) {
                extras.put("picInfo", info.picInfo.toString());
            }
            extras.put("type", String.valueOf(info.type));
            extras.put("tag", info.tag);
        }
        // Positions are sent one based, so the first item reports 1.
        extras.put("position", String.valueOf(position + 1));
        extras.put("current_text", searchText);
        extras.put("from", SHOW_TYPE_LIGHTING.equals(showSource)
                ? "flash_btn" : SHOW_TYPE_LIGHTING_SUGGEST.equals(showSource) ? "suggest" : "pop");
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup_gif_search", "send", "click", extras);
    }

    private void updateSuccessAvgTime(long loadTime) {
        // Incremental mean: the cast applies to the sum before integer division. With average 100
        // over 3 loads and a new 500 ms load, (300 + 500) / 4 gives 200.
        successAvgTime = (int) (successAvgTime * successCount + loadTime) / (successCount + 1);
        successCount++;
    }

    @Override
    public void onItemLoaded(int position) {
        // Only items stamped by onItemBound and not yet resolved count; a second load signal for
        // the same position is ignored because its entry was removed.
        Long start = loadStartTimes.get(position);
        if (start != null) {
            loadStartTimes.remove(position);
            updateSuccessAvgTime(System.currentTimeMillis() - start);
        }
    }

    public boolean isGifSearchOpen() {
        return popState == PopState.GifSearch;
    }

    @Override
    public void onDragOffset(float offset) {
        // While the emoji board is showing, all three drag callbacks are ignored and the row does
        // not move.
        if (isNotEmojiBoard()) {
            popContainer.setTranslationX(offset);
        }
    }

    @Override
    public void onDragStart(MotionEvent ev) {
        if (isNotEmojiBoard()) {
            onDragStart();
        }
    }

    @Override
    public void onDragRelease(MotionEvent ev) {
        if (isNotEmojiBoard()) {
            onDragEnd();
        }
    }

    private void onDragEnd() {
        float translationX = popContainer.getTranslationX();
        // Positive means the row was pushed right of its resting spot, negative means pulled left.
        float offset = translationX - targetTranslationX;
        if (offset > 0) {
            // Pushed right by more than a quarter of the first item's width dismisses at once:
            // with popupWidth 400, more than 100 px.
            if (offset > popupWidth / 4) {
                postAutoDismiss(0);
                return;
            }
        } else {
            int screenWidth = NetworkUtils2.getScreenWidth(AppContext.getContext());
            // Pulled left by more than an eighth of the screen opens search: on a 1080 px screen,
            // more than 135 px.
            if (Math.abs(offset) > screenWidth / 8) {
                openGifSearch(true, POPUP);
                return;
            }
        }
        // A smaller drag in either direction snaps back to the resting position.
        restorePosition();
    }

    private void onDragStart() {
        popState = PopState.Dragging;
        // Zero delay still posts the removal to the handler, so an auto dismiss already due on
        // this pass can run first.
        cancelAutoDismiss(0);
    }

    private void restorePosition() {
        popState = PopState.Normal;
        animateToEdge();
        // Dragging is re-enabled here; onItemReady only records widths while the list is
        // draggable.
        contentList.setDraggable(true);
        // When there is no recommendation group, the pop closes on its own 5 s after it settles.
        // With a group, onShow schedules the dismiss instead.
        if (recommendGroup == null) {
            postAutoDismiss(5000);
        }
    }

    private void animateToEdge() {
        // Also hides the tip row, so settling always leaves the pop in its plain, non-search form.
        popContainer.setVisibility(View.VISIBLE);
        tipContainer.setVisibility(View.GONE);
        int screenWidth = NetworkUtils2.getScreenWidth(AppContext.getContext());
        final long duration;
        boolean right;
        // With the remote flag on and the emoji board showing, the row always goes to the right
        // edge.
        if (isEmojiBoardWithFlag()) {
            right = true;
        } else {
            // Right alignment is chosen when the first item plus half the second plus two margins
            // pass half the screen.
            int leftWidthTemp = popupWidth + leftWidth / 2 + edgePadding * 2;//2个margin
            right = leftWidthTemp > screenWidth / 2;
        }
        if (right) {//模块向右靠
            duration = 150;
            contentLengthType = "1";
            // Example, screen 1080, popupWidth 300, leftWidth 200, edgePadding 4: 300 + 100 + 8 =
            // 408 is under 540, so the row is centred at 1080 - 300 - 8 - 200 - 8 = 564; the
            // right-edge target would have been 1080 - 300 - 8 = 772.
            targetTranslationX = screenWidth - popupWidth - edgePadding * 2;
        } else {//模块居中
            duration = 225;
            contentLengthType = "2";
            targetTranslationX = screenWidth - popupWidth - edgePadding * 2 - leftWidth - edgePadding * 2;
        }
        popContainer.animate().translationX(targetTranslationX).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility tracking is refreshed only after the slide ends, when the items are
                // at their final place.
                contentAdapter.updateTracking();
            }
        });
    }

    private void animateIn() {
        popContainer.setVisibility(View.VISIBLE);
        tipContainer.setVisibility(View.VISIBLE);
        // Slides the row to the left edge, then fades the tip row in while moving it down, and
        // only then shows the arrow at the margin from updateArrowMargin.
        popContainer.animate().translationX(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipContainer.animate().alpha(1).translationY(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tipContainerArrow.setVisibility(View.VISIBLE);
                        ((FrameLayout.LayoutParams) tipContainerArrow.getLayoutParams()).rightMargin = arrowRightMargin;
                    }
                });
            }
        });
    }

    private void animateOut() {
        final int screenWidth = NetworkUtils2.getScreenWidth(AppContext.getContext());
        // With no tip row showing, the row slides straight off to the right; listeners are cleared
        // so an earlier end listener does not fire on this animation.
        if (tipContainer.getVisibility() == View.GONE) {
            popContainer.animate().translationX(screenWidth).setDuration(150);
            popContainer.animate().setListener(null);
            tipContainer.animate().setListener(null);
        } else {
            // Otherwise the arrow is hidden and the tip row slides up and fades out first, and the
            // row leaves only when that ends.
            tipContainerArrow.setVisibility(View.GONE);
            tipContainer.animate().alpha(0).translationY(-tipContainerHeight).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    popContainer.animate().translationX(screenWidth).setDuration(150);
                    popContainer.animate().setListener(null);
                    tipContainer.animate().setListener(null);
                }
            });
        }
    }

    /**
     * Returns true when there is no text to put in the search field, which the caller uses to
     * start a trending search itself.
     */
    private boolean prepareSearchText() {
        loadTipList();
        InputConnector inputConnection = InputManager.getInstance().getConnection();
        // The whole text of the host editor is the first choice; the suggestion keyword is used
        // only when that is empty.
        searchText = inputConnection == null ? "" : inputConnection.getAllText();
        if (TextUtils.isEmpty(searchText)) {
            if (suggest != null && suggest.keyWord != null) {
                searchText = suggest.keyWord;
            }
        }
        focusSearchInput();
        boolean needSearch = TextUtils.isEmpty(searchText);
        if (!needSearch) {
            // Setting the text fires the text watcher, which starts the debounced search since
            // popState is already GifSearch.
            searchEditText.setText(searchText);
            searchEditText.setSelection(searchText.length());
            // Moves the host editor's cursor with resetToCursor(0, true) once its text has been
            // copied into the search field.
            InputManager.getInstance().getConnection().resetToCursor(0, true);
        }
        return needSearch;
    }

    private void focusSearchInput() {
        // Routes keyboard input into the search field, then focuses and clicks it 200 ms later.
        InputEditorInfoHolder.getInstance().startSearchInput(searchEditText);
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
                searchEditText.callOnClick();
            }
        }, 200L);
    }

    private void clearSearchInput() {
        // Gives input back to the host editor, empties the search field, then puts the cursor at
        // the end of the host text and finishes composing.
        InputEditorInfoHolder.getInstance().clearEditorInfo();
        searchEditText.setText("");
        // A null connection here would throw; the null check covers only the returned text.
        String allText = InputManager.getInstance().getConnection().getAllText();
        if (allText != null) {
            InputManager.getInstance().setSelection(allText.length(), allText.length());
            InputManager.getInstance().getConnection().finishComposing();
        }
    }

    private void scheduleSearch() {
        // Debounce: each call drops the pending search, so typing "cat" quickly runs one search
        // 500 ms after the last keystroke.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500);
    }

    private void performSearch() {
        // A search that fires after the pop closed is dropped.
        if (!KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
            return;
        }
        reportSearchClick();
        // The spinner shows only on the first search of a session; later searches keep the current
        // list visible until results arrive.
        if (!contentAdapter.isSearching()) {
            showLoading();
            contentAdapter.setSearching(true);
        }
        Call call;
        RequestManager.RequestCallback requestCallback;
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.KIKA) {
            // KIKA search asks for 20 results from offset 0 in the device language.
            call = RequestManager.getInstance().getKikaApi().search(Locale.getDefault().getLanguage(), searchText, 0, 20);
            requestCallback = new RequestManager.RequestCallback<SearchResultData>() {
                @Override
                public void success(Response<SearchResultData> response, SearchResultData searchResultData) {
                    // Any missing level or an empty list counts as no result and is also passed to
                    // the error handler with the raw request.
                    if (searchResultData == null || searchResultData.data == null || searchResultData.data.infos == null || searchResultData.data.infos.size() == 0) {
                        RequestManager.handleError(RequestManager.getInstance().getOkHttpClient(), response.raw().request());
                        showNoResult();
                    } else {
                        showSearchResults(searchResultData.data.infos, searchResultData.data.tag);
                    }
                }

                @Override
                public void onError() {
                    showNoNetwork();
                }
            };
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            call = RequestManager.getInstance().getTenorApi().search(AppConfig2.tenorKey,
                    KeyboardSession.getInstance().getLocale().toString(), searchText, "minimal", "medium", 20);
            // An empty query replaces the search call with Tenor trending.
            if (TextUtils.isEmpty(searchText)) {
                call = RequestManager.getInstance().getTenorApi().trending(AppConfig2.tenorKey,
                        KeyboardSession.getInstance().getLocale().toString(), "minimal", "medium", 20);
            }
            requestCallback = new RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>>() {
                @Override
                public void success(Response<TenorGifResultData<TenorGifObject>> response, TenorGifResultData<TenorGifObject> tenorGifResultData) {
                    if (tenorGifResultData == null || tenorGifResultData.results == null) {
                        RequestManager.handleError(RequestManager.getInstance().getGifClient(), response.raw().request());
                        showNoResult();
                        return;
                    }
                    List<SearchInfo> searchInfos = new ArrayList<>();
                    for (TenorGifObject tenorGifObject : tenorGifResultData.results) {
                        SearchInfo searchInfo = new SearchInfo();
                        searchInfo.type = 2;
                        searchInfo.id = tenorGifObject.tenorId;
                        searchInfo.source = RequestConfig.GifSource.TENOR.name();
                        // Each result uses the tinygif format of its first media map and needs two
                        // dimensions, width first then height; results without these are dropped.
                        if (tenorGifObject.tenorMedia != null && tenorGifObject.tenorMedia.size() > 0) {
                            TenorMediaObject mediaObject = tenorGifObject.tenorMedia.get(0).get("tinygif");
                            if (mediaObject != null && mediaObject.tenorDims != null && mediaObject.tenorDims.length >= 2) {
                                Info info = new Info();
                                info.url = mediaObject.tenorUrl;
                                info.height = mediaObject.tenorDims[1];
                                info.width = mediaObject.tenorDims[0];
                                searchInfo.picInfo = info;
                                searchInfo.tinyInfo = info;
                                searchInfos.add(searchInfo);
                            }
                        }
                    }
                    showSearchResults(searchInfos, TextUtils.isEmpty(searchText) ? "" : searchText);
                }

                @Override
                public void onError() {
                    showNoNetwork();
                }
            };
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            String source = showSource;
            // Empty text or the word trending, in any case, loads Giphy trending with an empty
            // query.
            if (TextUtils.isEmpty(searchText) || "trending".equalsIgnoreCase(searchText)) {
                RequestConfig.getInstance().getGiphyClient(source).trending(MediaType.gif, 20, null, RatingType.g, new GiphySearchCallback(""));
            } else {
                RequestConfig.getInstance().getGiphyClient(source).search(searchText, MediaType.gif, 20, null, RatingType.g, null, null, new GiphySearchCallback(searchText));
            }
            // Giphy goes through the SDK callback instead of a retrofit Call, so the method
            // returns before the shared enqueue.
            return;
        } else {
            // Any other source starts no request, and the spinner shown above keeps running.
            return;
        }
        call.enqueue(requestCallback);
    }

    private void showSearchResults(List<SearchInfo> infos, String tag) {
        // Every item is tagged with the given tag; each SearchInfo is changed in place.
        contentList.setVisibility(View.VISIBLE);
        searchResIcon.setVisibility(View.GONE);
        searchResTips.setVisibility(View.GONE);
        List<FlashState> items = new ArrayList<>();
        for (SearchInfo item : infos) {
            item.tag = tag;
            String url;
            int width;
            int height;
            // Types 0, 2 and 3 build the same Sticker state and differ only in the source name
            // they set; any other type is skipped.
            if (item.type == 0) {
                url = item.picInfo.url;
                width = item.picInfo.width;
                height = item.picInfo.height;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Results with the same URL as the first or second recommended pop are skipped so
                // they are not shown twice.
                if (isRecommendKeyword(url)) {
                    continue;
                }
                FlashState state = new FlashState();
                state.setSource(RequestConfig.GifSource.KIKA.name());
                state.setType(FlashState.Kind.Sticker);
                state.setText(url);
                state.setTag(searchText);
                state.setSearchInfo(item);
                // The state stores the width in count and the height in position.
                state.setCount(width);
                state.setPosition(height);
                items.add(state);
            } else if (item.type == 2) {
                url = item.picInfo.url;
                width = item.picInfo.width;
                height = item.picInfo.height;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (isRecommendKeyword(url)) {
                    continue;
                }
                FlashState state = new FlashState();
                state.setSource(RequestConfig.GifSource.TENOR.name());
                state.setType(FlashState.Kind.Sticker);
                state.setText(url);
                state.setTag(searchText);
                state.setSearchInfo(item);
                state.setCount(width);
                state.setPosition(height);
                items.add(state);
            } else if (item.type == 3) {
                url = item.picInfo.url;
                width = item.picInfo.width;
                height = item.picInfo.height;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (isRecommendKeyword(url)) {
                    continue;
                }
                FlashState state = new FlashState();
                state.setSource(RequestConfig.GifSource.GIPHY.name());
                state.setType(FlashState.Kind.Sticker);
                state.setText(url);
                state.setTag(searchText);
                state.setSearchInfo(item);
                state.setCount(width);
                state.setPosition(height);
                items.add(state);
            }
        }
        // When every item was filtered out, the no-result view is shown instead of an empty list.
        if (items.size() == 0) {
            showNoResult();
        } else {
            showResults();
            resultUpdater.setItems(items);
            // Posted instead of applied directly so the list is unfrozen and filled on the
            // handler's next pass.
            handler.post(resultUpdater);
        }
    }

    private boolean isRecommendKeyword(String url) {
        // Only the first two pops are compared; with no group, nothing is filtered.
        if (url != null && recommendGroup != null) {
            boolean isKeyword0 = false;
            boolean isKeyword1 = false;
            if (recommendGroup.getFirstPop() != null) {
                if (url.equals(recommendGroup.getFirstPop().getUrl())) {
                    isKeyword0 = true;
                }
            }
            if (recommendGroup.getSecondPop() != null) {
                if (url.equals(recommendGroup.getSecondPop().getUrl())) {
                    isKeyword1 = true;
                }
            }
            return isKeyword0 || isKeyword1;
        }
        return false;
    }

    private void reportShow(String query) {
        EventTracker.EventExtras extras = createEventParams();
        extras.put("tag", query);
        extras.put("from", SHOW_TYPE_LIGHTING.equals(showSource)
                ? "flash_btn" : SHOW_TYPE_LIGHTING_SUGGEST.equals(showSource) ? "suggest" : "pop");
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup_gif_search", "show", "show", extras);
    }

    private void openGifSearch(boolean withAnimation, String showSource) {
        // The state must switch before the search field's text is set, or the text watcher ignores
        // the change.
        popState = PopState.GifSearch;
        this.showSource = showSource;
        // Clears left padding and swaps in the search background.
        popContainer.setPadding(0, popContainer.getPaddingTop(), popContainer.getPaddingRight(), popContainer.getPaddingBottom());
        popContainer.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.fpopup_bg_popbox));
        animateIn();
        contentList.setDraggable(false);
        // The list stays frozen until SearchResultUpdater posts the first results.
        contentList.setLayoutFrozen(true);
        contentAdapter.setSourceName(this.showSource);
        // The pending auto dismiss is removed only after 1 s, so one that is already due within
        // that second can still close the pop.
        cancelAutoDismiss(1000);
        // an empty search text starts a trending search; otherwise setText triggers the search
        if (prepareSearchText()) {
            scheduleSearch();
        }
        Intent intent = new Intent();
        intent.putExtra("show_gif_search_with_contents", withAnimation);
        // Subscribers get an Open event whose intent tells whether search opened with contents
        // shown.
        EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Open, intent));
        reportShow(TextUtils.isEmpty(searchText) ? "" : searchText);
    }

    private void postAutoDismiss(int delay) {
        // Only one auto dismiss is ever pending; posting again replaces the earlier one.
        handler.removeCallbacks(autoDismissRunnable);
        handler.postDelayed(autoDismissRunnable, delay);
    }

    private void cancelAutoDismiss(int delay) {
        // The removal itself is delayed, so the pending dismiss may still run during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(autoDismissRunnable);
            }
        }, delay);
    }

    private EventTracker.EventExtras buildEventParams(int position) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        // Without a suggestion the extras are empty; with a group but an out-of-range position
        // they lack the source too.
        if (suggest == null) {
            return extras;
        }
        MultiRecommendGroup multiGroup = suggest.multiGroup;
        String multiGroupSource = suggest.multiGroupSource == null ? "recommend" : suggest.multiGroupSource;
        if (multiGroup == null || multiGroup.popupList == null || position >= multiGroup.popupList.size()) {
            return extras;
        }
        for (int i = 0; i < multiGroup.popupList.size(); i++) {
            // Position -1 visits every popup; any other position visits just that one.
            if (position != -1 && i != position) {
                continue;
            }
            // Text popups add nothing; a sticker popup adds the group tag and, for a real
            // position, the one-based position.
            if (!multiGroup.popupList.get(i).isGifText()) {
                extras.put("tag", multiGroup.tag);
                if (position != -1) {
                    extras.put("position", String.valueOf(position + 1));
                }
            }
        }
        extras.put("source", multiGroupSource);
        return extras;
    }

    private void reportSendClickContent(int position) {
        EventTracker.EventExtras extras = buildEventParams(position);
        extras.put("pop_display_content_length", contentLengthType);
        // click_position is zero based, unlike the one-based position added by buildEventParams.
        extras.put("click_position", String.valueOf(position));
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_fpopup", "send", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("sticker2_fpopup_send", (Bundle) null, 2);
    }

    @Override
    public void onStickerClick(final int position, final String sticker, final SearchInfo info) {
        // Taps during a drag are ignored so releasing a drag over an item does not send it.
        if (popState == PopState.Dragging) {
            return;
        }
        downloading = true;
        final String stickerCacheDir = FileUtils.getGifCacheDir(AppContext.getContext());
        final Uri uri = Uri.parse(sticker);
        TaskChain.getInstance().start(Void.class).then(ExecutorProvider.getBackground(), new TaskChain.ChainCallback<Class<Void>>() {
            @Override
            public void done(Class<Void> result) {
                try {
                    // Glide downloads the full file on the background executor; get() blocks that
                    // thread until the file is ready.
                    final File cacheFile = Glide.with(AppContext.getContext()).download(sticker).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    // The rest runs on the list's UI thread. If the download throws, only a stack
                    // trace is printed and the keyboard stays open.
                    contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FileUtils.isFileValid(cacheFile)) {
                                if (stickerCacheDir == null) {
                                    return;
                                }
                                // The cache directory is wiped before each copy, so it holds only
                                // the last sent GIF.
                                FileUtils.deleteDir(new File(stickerCacheDir));
                                // File name is the MD5 of the URL, a dash and the URL's last path
                                // segment, so the same URL always maps to the same file.
                                String path = new File(stickerCacheDir, CryptoUtil.md5String(sticker) + "-" + uri.getLastPathSegment()).getAbsolutePath();
                                boolean success = FileUtils.copy(cacheFile, path);
                                if (success) {
                                    // Recommendation sends and search sends log different events;
                                    // with Tenor as the source both also report the share by id.
                                    if (popState != PopState.GifSearch) {
                                        reportSendClickContent(position);
                                        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
                                            if (!TextUtils.isEmpty(info.id)) {
                                                GifShareUtils.shareTenorGif(info.id);
                                            }
                                        }
                                    } else {
                                        reportSendClick(position, info);
                                        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
                                            if (!TextUtils.isEmpty(info.id)) {
                                                GifShareUtils.shareTenorGif(info.id);
                                            }
                                        }
                                    }
                                    if (popState == PopState.GifSearch) {
                                        // In search, the search input is cleared only when
                                        // DeviceUtils.isAvailable() is true, after storing the
                                        // query's input time.
                                        boolean isAvailable = DeviceUtils.isAvailable();
                                        if (isAvailable) {
                                            FlashPopManager.getInstance().markInputTime(searchText);
                                            clearSearchInput();
                                            InputManager.getInstance().reloadTextAroundCursor();
                                        }
                                    } else {
                                        InputManager.getInstance().reloadTextAroundCursor();
                                    }
                                    // Shares the copied file into the app that owns the current
                                    // editor.
                                    GifShareUtils.shareMediaUrlOptional(context, path, LatinIME.getInstance().getCurrentInputEditorInfo().packageName, "", "", false);
                                    // Outside search the pop always closes with Dismiss; in search
                                    // it closes with Close only when the device check passes.
                                    if (popState != PopState.GifSearch) {
                                        KeyboardPopManager.getInstance().dismissAll();
                                        EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Dismiss));
                                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY));
                                    } else if (DeviceUtils.isAvailable()) {
                                        KeyboardPopManager.getInstance().dismissAll();
                                        EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Close));
                                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY));
                                    }
                                }
                            }
                            // Runs whenever the download finished without throwing, even if the
                            // copy failed: the keyboard window is hidden and the board menu
                            // closed.
                            LatinIME.getInstance().hideWindow();
                            KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isNotEmojiBoard() {
        return !KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI);
    }

    /**
     * True only when the remote flag asks for first-item-only display and the emoji board is
     * showing.
     */
    private boolean isEmojiBoardWithFlag() {
        if (this.isOnlyFirstDisplay()) {
            return KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI);
        }
        return false;
    }

    @Override
    public void onItemFailed(int position) {
        // A failed item stops counting toward any load time.
        loadStartTimes.remove(position);
        failCount += 1;
    }

    private void updateCloseAvgTime(long loadTime) {
        closeAvgTime = (int) (closeAvgTime * closeCount + loadTime) / (closeCount + 1);
        closeCount++;
    }

    @Override
    protected void onDismissed(Bundle bundle) {
        super.onDismissed(bundle);
        cancelAutoDismiss(0);
        animateOut();
        contentAdapter.release();
        keywordAdapter.release();
        // Outside search, subscribers get Dismiss; in search, the host editor regains input and
        // subscribers get Close.
        if (popState != PopState.GifSearch) {
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Dismiss));
            reportPopDismiss();
        } else {
            clearSearchInput();
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Close));
            reportGifCloseClick();
        }

        showStartTime = 0;
        //计算每个Item的加载时间
        if (loadStartTimes.size() > 0) {
            long minStart = Long.MAX_VALUE;
            for (int i = 0; i < loadStartTimes.size(); i++) {
                int key = loadStartTimes.keyAt(i);
                Long start = loadStartTimes.get(key);
                if (start != null && start < minStart) {
                    minStart = start;
                }
            }
            updateCloseAvgTime(System.currentTimeMillis() - minStart);
        }
        // Statistics are saved each time so the next resetState continues from these totals.
        PrefUtils.putInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_count", successCount);
        PrefUtils.putInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_fail_count", failCount);
        PrefUtils.putInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_count", closeCount);
        PrefUtils.putInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_avg_time", successAvgTime);
        PrefUtils.putInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_avg_time", closeAvgTime);
    }

    public boolean isOnlyFirstDisplay() {
        // Remote flag, off unless set to "1".
        return RemoteConfig.getInstance().getString("fpopup_only_display_first", "0").equals("1");
    }

    // places the tip arrow under the flash pop entry of the function strip
    public void updateArrowMargin() {
        FunctionEntryView entryView = null;
        // With no input module, strip or entry view, the earlier margin is kept.
        BoardInputModule module = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
        if (module != null && module.getFunctionStripView() != null) {
            entryView = module.getFunctionStripView().getFunEntryView();
        }
        if (entryView != null) {
            int entryIndex = entryView.getEntryIndex(EntryModel.EntryType.ENTRY_FLASH_POP);
            // An entry that is not found is treated as the first one.
            if (entryIndex < 0) {
                entryIndex = 0;
            }
            int entryWidth = entryView.getEntryContainerChildWidth();
            int arrowWidth = parentView.getContext().getResources().getDimensionPixelOffset(R.dimen.fpopup_open_list_arrow_width);
            // Right margin centres the arrow under the entry. Example: container 800, index 2,
            // entry 100, arrow 20, 5dp = 10 px: 800 - 200 - (10 + 40) = 550.
            arrowRightMargin = entryView.getEntryEightContainerWidth() - entryIndex * entryWidth - (DensityUtils.dp2px(parentView.getContext(), 5f) + (entryWidth - arrowWidth) / 2);
        }
    }

    @Override
    protected boolean shouldDelayShow() {
        // Delays a new show only while this pop is already showing.
        if (!isShowing()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void onShow(ViewGroup parentView, View contentView, PopData data) {
        super.onShow(parentView, contentView, data);
        // Top margin is set before the reset, from the keyboard's current screen position.
        adjustTopMargin(contentView);
        resetState();
        // A suggestion with either lighting type opens search straight away, without the slide-in
        // flag.
        if (suggest != null && (SHOW_TYPE_LIGHTING.equals(suggest.showGifSearchDirectly)
                || SHOW_TYPE_LIGHTING_SUGGEST.equals(suggest.showGifSearchDirectly))) {
            openGifSearch(false, suggest.showGifSearchDirectly);
        } else {
            if (recommendGroup != null) {
                // Otherwise, with a group, the pop closes itself after 5 s unless a drag or search
                // cancels it.
                postAutoDismiss(5000);
            }
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.Show));
        }
        if (suggest != null) {
            // The keyword is recorded on every show; a KIKA request for it is started only when
            // the suggestion has a group and KIKA is the source.
            FlashPopManager.getInstance().recordKeyword(suggest.keyWord, suggest.showType);
            if (suggest.multiGroup != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.KIKA) {
                String lang = KeyboardSession.getInstance().getLocale().toString();
                FlashPopManager.getInstance().requestIfNotPending(context, suggest.keyWord, lang, suggest.showType);
            }
        }
        if (showStartTime == 0) {
            showStartTime = System.currentTimeMillis();
        }
    }

    private void resetState() {
        Context context = AppContext.getContext();
        Resources resources = context.getResources();

        // Brings every view back to its hidden start state, because the same instance is reused
        // for each show.
        updateEditorPackage();
        downloading = false;
        rightWidth = 0;
        leftWidth = 0;
        popupWidth = 0;
        showSource = POPUP;
        // Kept invisible and one screen width to the right until animateToEdge or animateIn moves
        // it in.
        popContainer.setVisibility(View.INVISIBLE);
        popContainer.setTranslationX(NetworkUtils2.getScreenWidth(context));
        popContainer.setPadding(0, popContainer.getPaddingTop(), popContainer.getPaddingRight(), popContainer.getPaddingBottom());
        // The plain pop background; openGifSearch swaps in the search one.
        popContainer.setBackground(resources.getDrawable(R.drawable.fpopup_bg_popbox_2));
        contentAdapter.setCallback(this);
        contentAdapter.setSourceName(showSource);
        contentList.setDraggable(true);
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            if (contentList != null) {
                contentAdapter.attachTracking(contentList);
            }
        }
        // Setting the adapter again makes the list bind its items anew, which starts new
        // onItemBound and onItemReady calls.
        contentList.setAdapter(contentAdapter);

        tipContainerArrow.setVisibility(View.GONE);
        tipContainer.setVisibility(View.GONE);
        tipContainer.setAlpha(0);
        // Hidden state matching animateOut: fully transparent and shifted up by its own height.
        tipContainer.setTranslationY(-tipContainerHeight);
        tipContainer.setBackground(resources.getDrawable(R.drawable.fpopup_bg_open_list_kika_3));
        keywordAdapter.setCallback(this);
        updateArrowMargin();
        // Old timestamps are dropped so they do not count toward this show's load times.
        loadStartTimes.clear();
        successCount = PrefUtils.getInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_count", 0);
        failCount = PrefUtils.getInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_fail_count", 0);
        closeCount = PrefUtils.getInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_count", 0);
        successAvgTime = PrefUtils.getInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_success_avg_time", 0);
        closeAvgTime = PrefUtils.getInt(AppContext.getContext().getApplicationContext(), "gifsearch_item_load_close_avg_time", 0);
    }

    @Override
    public void onTipClick(String text) {
        // Shows the search field and puts the chip text in it; when search is open, the text
        // watcher then runs the search.
        setSearchVisible(true);
        searchEditText.setText(text);
        searchEditText.setSelection(searchText.length());
        // Moves the host editor's cursor the same way prepareSearchText does.
        InputManager.getInstance().getConnection().resetToCursor(0, true);
    }

    private void updateEditorPackage() {
        final EditorInfo currentEditorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        // An editor with no package name is stored as the empty string.
        if (currentEditorInfo != null && !TextUtils.isEmpty(currentEditorInfo.packageName)) {
            editorPackageName = currentEditorInfo.packageName;
        } else {
            editorPackageName = "";
        }
    }

    private void bindKeywordViews(ViewGroup contentView) {
        tipContainerHeight = DensityUtils.dp2px(AppContext.getContext(), 44) + AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.fpopup_open_list_arrow_height);
        tipContainerArrow = (ImageView) contentView.findViewById(R.id.tip_container_arrow);
        tipContainer = (FrameLayout) contentView.findViewById(R.id.tip_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipContainerHeight);
        // The tip row starts just below the pop's list area, whose height includes the shadow.
        layoutParams.setMargins(0, contentView.getContext().getResources().getDimensionPixelOffset(R.dimen.fpopup_recyclerview_container_height_with_shadow), 0, 0);
        tipContainer.setLayoutParams(layoutParams);

        keywordAdapter = new FlashRecommendAdapter(contentView.getContext());
        keywordList = (RecyclerView) contentView.findViewById(R.id.list_keyword);
        keywordList.setLayoutManager(new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        keywordList.setAdapter(keywordAdapter);
        keywordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to scroll the chips collapses the search field to its icon to give the
                // chips more room.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setSearchVisible(false);
                }
            }
        });

        clearKeywordButton = (ImageView) contentView.findViewById(R.id.btn_clear_keyword);
        clearKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button only reloads the text around the cursor.
                InputManager.getInstance().reloadTextAroundCursor();
            }
        });

        searchEditText = (SearchEditText) contentView.findViewById(R.id.edit_text_search);
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            searchEditText.setHint("Search GIPHY");
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set outside search mode, as during a reset, is ignored.
                if (popState != PopState.GifSearch) {
                    return;
                }
                // A change in the query drops the recommendation group under the lock, so
                // isRecommendKeyword stops filtering results.
                if (!searchText.equals(s.toString())) {
                    synchronized (lock) {
                        recommendGroup = null;
                        contentAdapter.clearGroup();
                    }
                }
                searchText = s.toString();
                setSearchVisible(true);
                // A search is scheduled only while this pop is showing.
                if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
                    scheduleSearch();
                }
            }
        });
        searchEditContainer = contentView.findViewById(R.id.search_edit_container);
        searchIcon = contentView.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchVisible(true);
            }
        });
    }

    private void setSearchVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        int iconVisibility = show ? View.GONE : View.VISIBLE;
        // The field and the icon are always shown opposite each other; nothing changes if they are
        // already in the requested state.
        if (searchEditContainer.getVisibility() == visibility && searchIcon.getVisibility() == iconVisibility) {
            return;
        }
        searchEditContainer.setVisibility(visibility);
        searchIcon.setVisibility(iconVisibility);
    }

    private void bindViews(ViewGroup contentView) {
        popContainer = (FrameLayout) contentView.findViewById(R.id.rv_container);

        contentList = (DraggableRecyclerView) contentView.findViewById(R.id.content_list);
        LinearLayoutManager manager = new LinearLayoutManager(contentList.getContext(), RecyclerView.HORIZONTAL, false);
        contentList.setLayoutManager(manager);
        edgePadding = DensityUtils.dp2px(contentView.getContext(), 2f);
        // Each item gets edgePadding as its left spacing.
        contentList.addItemDecoration(new ItemSpacingDecoration(0, edgePadding, 0, 0));
        contentList.setDraggableCallBack(this);
        // The list moves popContainer while dragging and reports offsets back through the drag
        // callbacks.
        contentList.setContainerView(popContainer);
        contentList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Items tag their view with their position; views whose load never finished count
                // as closed loads.
                if (view.getTag() instanceof Integer) {
                    Integer position = (Integer) view.getTag();
                    Long loadStart = loadStartTimes.get(position);
                    if (loadStart != null) {
                        loadStartTimes.remove(position);
                        long loadTime = System.currentTimeMillis() - loadStart;
                        //耗时小于 200ms 不算
                        if (loadTime > 200) {
                            updateCloseAvgTime(loadTime);
                        }
                    }
                }
            }
        });

        contentAdapter = new FlashRecommendAdapter(contentView.getContext());

        searchResTips = (TextView) contentView.findViewById(R.id.tv_search_res_tips);
        searchResIcon = (ImageView) contentView.findViewById(R.id.img_search_res_tips);
        loadingView = contentView.findViewById(R.id.res_loading_view);
    }

    /**
     * Widths are recorded only while the list is draggable, that is before search opens.
     */
    @Override
    public void onItemReady(int position, FlashState.Kind kind, int width) {
        if (contentList != null && contentList.isDraggable()) {
            if (position == 0 || position == 1 || position == 2) {
                if (position == 0) {
                    popupWidth = width;
                } else if (position == 1) {
                    leftWidth = width;
                } else {
                    rightWidth = width;
                }
                // Parsed as a || b || (c && d): the row settles when there is no group, fewer than
                // two pops, or both first widths are known. It can settle and report a show more
                // than once as items arrive.
                if (recommendGroup == null || recommendGroup.getPopCount() < 2 || popupWidth != 0 && leftWidth != 0) {
                    restorePosition();
                    reportPopShow();
                }
            }
        }
    }

    @Override
    public void onItemBound(int position, long ts) {
        // Start time of an item's load, keyed by position; a rebind of the same position
        // overwrites it.
        loadStartTimes.put(position, ts);
    }

    /**
     * None before the first reset, Normal when settled, Dragging during a drag, GifSearch once
     * search is open; drag taps, event choice and dismiss paths depend on it.
     */
    private enum PopState {
        None, Normal, Dragging, GifSearch
    }
}

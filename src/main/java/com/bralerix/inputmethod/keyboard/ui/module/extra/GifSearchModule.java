package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.GifSearchAdapter;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.Info;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResult;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResultData;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows GIF results for the current text in a horizontal strip, from whichever GIF source
 * RequestConfig selects. Searches are debounced, and results are applied only while the module is
 * active.
 */
public class GifSearchModule extends Module {
    private TextView tipsText;
    private ImageView tipsImage;
    private View loadingView;
    private RecyclerView resultList;
    private GifSearchAdapter resultAdapter;
    /**
     * Image views currently attached to the list, so their Glide loads can be cleared when results
     * are replaced or the module is destroyed.
     */
    private ArrayList<ImageView> visibleImages = new ArrayList<>();
    private View rootView;
    private Handler handler = new Handler();
    private ObjectAnimator loadingAnimator;
    private String keyword;
    /**
     * Set in onShow and cleared in onDestroy. Network callbacks can arrive after the module is
     * gone, so every UI update checks this first.
     */
    private boolean active;
    private LinearLayoutManager layoutManager;
    /**
     * Last text passed to onStartInputView. searchRunnable reads it when the debounce delay ends,
     * so only the latest value is searched.
     */
    private String searchText;

    /**
     * Candidate text containing this character goes through TextHelper.trimCandidate instead of a
     * plain trim.
     */
    public static String zeroWidthSpace = Character.toString('\u200b');
    private String eventSource = "";
    /**
     * Static and overwritten on every onShow from the gif_search_edit_height dimension.
     */
    public static int gifSearchEditHeight;

    @Override
    public boolean isShown() {
        return active;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Holds the query for one Giphy request. It is the empty string for trending, and it is passed
     * when logging sponsored tags.
     */
    class GiphyResultHandler implements CompletionHandler {

        private String keyword;

        public GiphyResultHandler(String keyword) {
            this.keyword = keyword;
        }

        /**
         * A null or empty response falls back to searchDefault, and the Throwable is not
         * inspected. If every item is filtered out, showResults receives an empty list and also
         * falls back.
         */
        public void handleResponse(ListMediaResponse result, Throwable e) {
            if (result != null && result.getData() != null && result.getData().size() > 0) {
                List<SearchInfo> list = new ArrayList<>();
                int adCount = 0;
                for (Media media : result.getData()) {
                    if (media.getImages() == null) {
                        continue;
                    }
                    // An item is kept only if it has both a downsampled GIF URL for display and a
                    // fixed-width MP4 URL.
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
                    Info picInfo = new Info();
                    picInfo.url = fixedHeightDownsampled.getGifUrl();
                    try {
                        picInfo.height = fixedHeightDownsampled.getHeight();
                        picInfo.width = fixedHeightDownsampled.getWidth();
                    } catch (Exception ex) {

                    }

                    searchInfo.picInfo = picInfo;
                    searchInfo.tinyInfo = picInfo;
                    // Items with a tracking id are sponsored and go first
                    if (!TextUtils.isEmpty(media.getTid())) {
                        // Inserting at 0 reverses the order among sponsored items. Sponsored A
                        // then B followed by regular C gives B, A, C.
                        list.add(0, searchInfo);
                        GiphyAdTagManager.getInstance().logSearch(keyword, media.getTags());
                        adCount ++;
                    } else {
                        list.add(searchInfo);
                    }

                    // Every kept item is registered by media id under "fb", whether or not it is
                    // sponsored.
                    GiphyAdTagManager.getInstance().putMedia(media.getId(), media, "fb");
                }
                EventTracker.EventExtras extras = new EventTracker.EventExtras();
                // Counts only the sponsored items that survived filtering.
                extras.put("ad_count", "" + adCount);
                TraceLogger.reportEvent(AppContext.getContext(), "fb_popup", "load", "query", extras);
                AnalyticsManager.getInstance().logEventWithFlags("fb_p_l_q", extras.getBundle(), 2);
                showResults(list, "");
            } else {
                searchDefault();
            }
        }

        @Override
        public void onComplete(Object result, Throwable e) {
            handleResponse((ListMediaResponse) result, e);
        }
    }

    private void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(searchText);
        }
    };

    /**
     * Runs under the module lock, and result callbacks may call it. It does nothing when inactive.
     * Empty data, or a list or adapter not yet created, falls back to searchDefault.
     */
    private void showResults(List<SearchInfo> data, String text) {
        synchronized (this) {
            if (!active) {
                return;
            }
            if (data == null || data.size() == 0 || resultList == null || resultAdapter == null) {
                searchDefault();
                return;
            }
            resultList.setVisibility(View.VISIBLE);

            // View tracking is attached only when the source is Giphy.
            if (resultList != null && RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                resultAdapter.attachTracking(resultList);
                resultAdapter.updateTracking();
            }

            tipsImage.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            List<SearchResult> results = new ArrayList<>();
            // Walking backwards while inserting at 0 keeps results in data order. Only type 0 or 2
            // entries with a non-empty URL are kept.
            for (int i = data.size() - 1; i >= 0; i--) {
                SearchInfo entity = data.get(i);
                if (entity.type == 0 || entity.type == 2) {
                    String urlString = entity.picInfo.url;
                    if (!TextUtils.isEmpty(urlString)) {
                        SearchResult result = new SearchResult();
                        result.setUrl(urlString);
                        result.setId(entity.id);
                        result.setText(text);
                        result.setHeight(entity.picInfo.height);
                        result.setWidth(entity.picInfo.width);
                        results.add(0, result);
                    }
                }
            }
            if (results.size() == 0) {
                searchDefault();
            } else {
                hideLoading();
                // Glide loads on the old views are cleared before the adapter gets the new
                // results.
                releaseImages();
                resultAdapter.setResults(results);
                resultList.scrollToPosition(0);
            }
        }
    }

    /**
     * Posts EXTRA_FB_POP_SHOW on every call, even when the search is skipped. Empty input is
     * replaced by the editor text, then trimmed. The request is sent only when the result differs
     * from the current keyword, including the empty string.
     */
    private void search(String input) {

        EventBus.getDefault()
                .post(new KeyboardEvent(KeyboardEvent.EventType.EXTRA_FB_POP_SHOW));

        if (TextUtils.isEmpty(input)) {
            input = InputManager.getInstance().getConnection().getAllText();
        }
        if (!TextUtils.isEmpty(input)) {
            if (input.contains(zeroWidthSpace)) {
                input = TextHelper.trimCandidate(input);
            } else {
                input = input.trim();
            }
        }
        if (!TextUtils.isEmpty(input) && input.equals(keyword)) {
            return;
        }
        if (TextUtils.isEmpty(input)) {
            input = "";
        }
        if (input.equals(keyword)) {
            return;
        }
        // The keyword is stored before the request is sent, so a repeat of the same text while the
        // request is in flight returns early.
        setKeyword(input);
        LogUtil.log("xthkb", "ExtraFBModule onSearch()=" + input);
        TraceLogger.logEvent(AppContext.getContext(), "new_popup_gif_search", eventSource + "search", "click");
        // Requests 20 items from offset 0 in the default locale's language. Every failure path
        // shows the network error, and response.data.tag becomes the text of each result.
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.KIKA) {
            RequestManager.getInstance().getKikaApi()
                    .search(Locale.getDefault().getLanguage(), input, 0, 20)
                    .enqueue(new RequestManager.RequestCallback<SearchResultData>() {
                        @Override
                        public void success(Response<SearchResultData> request, SearchResultData response) {
                            if (response == null || response.data == null || response.data.infos == null || response.data.infos.size() == 0) {
                                RequestManager.handleError(RequestManager.getInstance().getOkHttpClient(), request.raw().request());
                                searchDefault();
                                return;
                            }
                            showResults(response.data.infos, response.data.tag);
                        }

                        @Override
                        public void networkError(IOException e) {
                            super.networkError(e);
                            showNetworkError();
                        }

                        @Override
                        public void clientError(Response request, RequestManager.Error errorResponse, String errorText) {
                            super.clientError(request, errorResponse, errorText);
                            showNetworkError();
                        }

                        @Override
                        public void serverError(Response request, String errorText) {
                            super.serverError(request, errorText);
                            showNetworkError();
                        }

                        @Override
                        public void unexpectedError(Throwable e) {
                            super.unexpectedError(e);
                            showNetworkError();
                        }
                    });
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            Call<TenorGifResultData<TenorGifObject>> resultDataCall;
            // The search call is built first and replaced by trending when the input is empty.
            // Both ask for 20 items.
            resultDataCall = RequestManager.getInstance().getTenorApi().search(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(),
                    input, "minimal", "medium", 20);
            if (TextUtils.isEmpty(input)) {
                resultDataCall = RequestManager.getInstance().getTenorApi().trending(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(),
                        "minimal", "medium", 20);
            }
            resultDataCall.enqueue(new RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>>() {
                @Override
                public void success(Response<TenorGifResultData<TenorGifObject>> request, TenorGifResultData<TenorGifObject> response) {
                    if (response == null || response.results == null) {
                        RequestManager.handleError(RequestManager.getInstance().getGifClient(), request.raw().request());
                        searchDefault();
                        return;
                    }
                    List<SearchInfo> list = new ArrayList<>();
                    for (TenorGifObject ob : response.results) {
                        SearchInfo searchInfo = new SearchInfo();
                        searchInfo.type = 2;
                        searchInfo.id = ob.tenorId;
                        searchInfo.source = RequestConfig.GifSource.TENOR.name();
                        if (ob.tenorMedia == null || ob.tenorMedia.size() <= 0) {
                            continue;
                        }

                        // Only the "tinygif" format of the first media map is used. Items without
                        // it, or with fewer than two dims, are skipped.
                        TenorMediaObject gif = ob.tenorMedia.get(0).get("tinygif");
                        if (gif == null || gif.tenorDims == null || gif.tenorDims.length < 2) {
                            continue;
                        }
                        Info picInfo = new Info();
                        picInfo.url = gif.tenorUrl;
                        // Dims are read as [width, height]. For example, {220, 124} gives width
                        // 220 and height 124.
                        picInfo.height = gif.tenorDims[1];
                        picInfo.width = gif.tenorDims[0];

                        searchInfo.picInfo = picInfo;
                        searchInfo.tinyInfo = picInfo;
                        list.add(searchInfo);
                    }
                    showResults(list, "");
                }

                @Override
                public void onError() {
                    showNetworkError();
                }
            });
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            // Empty input, or "trending" in any letter case, requests 20 trending G-rated GIFs
            // with an empty keyword for ad logging.
            if (TextUtils.isEmpty(input) || "trending".equalsIgnoreCase(input)) {
                RequestConfig.getInstance().getGiphyClient("fb").trending(MediaType.gif, 20, null, RatingType.g, new GiphyResultHandler(""));
            } else {
                RequestConfig.getInstance().getGiphyClient("fb").search(input, MediaType.gif, 20, null, RatingType.g, null, null, new GiphyResultHandler(input));
            }
        }
    }

    // Debounces searches: only the last request within 500 ms runs
    private void scheduleSearch() {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500);
    }

    /**
     * Clears Glide for each tracked view whose context is still valid, ignores failures, and then
     * empties the list.
     */
    private void releaseImages() {
        for (ImageView iv : visibleImages) {
            try {
                if (iv != null && DeviceUtils.isContextValid(iv.getContext())) {
                    Glide.with(iv.getContext()).clear(iv);
                }
            } catch (Exception e) {

            }
        }
        visibleImages.clear();
    }

    /**
     * An empty string makes search read the editor text instead. If that is empty too, the Giphy
     * and Tenor sources load trending.
     */
    private void searchDefault() {
        search("");
    }

    /**
     * Does nothing when inactive. Otherwise it hides the list and shows the offline icon and text.
     */
    private void showNetworkError() {
        if (!active) {
            return;
        }
        hideLoading();
        resultList.setVisibility(View.GONE);
        tipsImage.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        tipsImage.setImageResource(R.drawable.newpopup_ic_on_internet);
        tipsText.setText("Unable to connect the Internet");
    }

    private void showLoading() {
        if (!active) {
            return;
        }
        tipsText.setVisibility(View.INVISIBLE);
        tipsImage.setVisibility(View.INVISIBLE);
        resultList.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The loader turns once every 500 ms without stopping.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        loadingAnimator = animator;
        animator.start();
    }

    private void hideLoading() {
        if (!active) {
            return;
        }
        resultList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }



    /**
     * Each new input view restarts the debounce with that view's previous input text.
     */
    private KeyboardActionListener inputListener = new NoOpActionListener() {

        @Override
        public void onStartInputView(EditorInfo editorInfo, String oldInput) {
            // Password fields are never searched, and a pending search is dropped.
            if (editorInfo != null && InputTypeUtils.isPasswordInputType(editorInfo.inputType)) {
                handler.removeCallbacks(searchRunnable);
                return;
            }
            searchText = oldInput;
            scheduleSearch();
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        rootView = View.inflate(parent.getContext(), R.layout.layout_gif_search, null);
        tipsText = rootView.findViewById(R.id.tv_search_res_tips);
        tipsImage = rootView.findViewById(R.id.img_search_res_tips);
        loadingView = rootView.findViewById(R.id.res_loading_view);
        // Registered here and removed in onDestroy.
        InputManager.getInstance().setSuggestionListener(inputListener);


        resultList = rootView.findViewById(R.id.list_search_res);

        resultAdapter = new GifSearchAdapter(resultList.getContext());

        layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);

        // Each child view's tag must be the ImageView it displays, because both callbacks cast it.
        // A detached child's Glide load is cleared before it leaves visibleImages.
        resultList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                visibleImages.add((ImageView) view.getTag());
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                try {
                    if (view != null && DeviceUtils.isContextValid(view.getContext())) {
                        Glide.with(view.getContext()).clear((ImageView) view.getTag());
                    }
                } catch (Exception e) {

                }
                visibleImages.remove((ImageView) view.getTag());
            }
        });
        return rootView;
    }

    @Override
    public void applyIntent(Intent in) {
        super.applyIntent(in);
        if (in != null && !TextUtils.isEmpty(in.getStringExtra("extra_keyword"))) {
            keyword = in.getStringExtra("extra_keyword");
        }
        if  (in != null && !TextUtils.isEmpty(in.getStringExtra("extra_event"))) {
            eventSource = in.getStringExtra("extra_event");
        }
        TraceLogger.logEvent(AppContext.getContext(), "new_popup_gif_search", eventSource + "show", "click");

    }

    @Override
    public void onShow() {
        super.onShow();
        // Must be set before showLoading, which does nothing while inactive.
        active = true;
        if (!TextUtils.isEmpty(keyword)) {
            // Input is reset only when an intent supplied a keyword.
            InputManager.getInstance().getConnection().resetToCursor(0, true);
        }
        showLoading();
        scheduleSearch();
        gifSearchEditHeight = AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.gif_search_edit_height);


        FunctionStripView functionStrip = null;
        BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
        if (boardInputModule != null) {
            functionStrip = boardInputModule.getFunctionStripView();
        }
        if (functionStrip != null) {
            // Tells the function strip an extra panel is open. onDestroy reverses this.
            functionStrip.setExtraShown(true, false);
        }

        if (resultAdapter != null) {
            resultAdapter.updateTracking();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so callbacks that are still pending skip their UI updates.
        active = false;
        handler.removeCallbacks(searchRunnable);
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        releaseImages();
        InputManager.getInstance().handleSuggestionClick(inputListener);

        if (resultAdapter != null) {
            resultAdapter.release();
        }

        if (resultList != null) {
            resultList.setAdapter(null);
            resultList.setLayoutManager(null);
        }

        FunctionStripView functionStrip = null;
        BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
        if (boardInputModule != null) {
            functionStrip = boardInputModule.getFunctionStripView();
        }
        if (functionStrip != null) {
            functionStrip.setExtraShown(false, false);
        }
    }


    /**
     * Returns -1 before createView has run.
     */
    public int getFirstVisiblePosition() {
        if (layoutManager == null) {
            return -1;
        }
        return layoutManager.findFirstVisibleItemPosition();
    }
}

/*
 * Shows a pager of GIF categories in the keyboard. onReload requests the category list from either
 * Tenor or the Kika API, depending on the configured GIF source. It prepends a local "recent" tag
 * and hands the same list to both the indicator adapter and the pager adapter. GifTagAdapter
 * builds one GifItemView per tag, loading only the selected page at creation. onTagSelected keeps
 * the pager and currentTagKey in step with the indicator; currentTagKey restores the selection
 * after a reload and labels the share events from onLocalGifClick and onGifClick. releaseResources
 * cancels whichever request is still pending.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppConfig2;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifItemView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.model.tenor.TenorCategoryObject;
import com.bralerix.model.tenor.TenorCategoryResultData;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.widget.viewpagerindicator.GifTagIndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GifView extends OnlineView<GifTag> implements ErrorView.ErrorListener,
        GifItemView.GifItemListener {
    /**
     * Only one of these two calls is created per reload; both are kept so releaseResources can
     * cancel either.
     */
    private Call<ResultData<GifTag.GifTagList>> tagCall;
    private Call<TenorCategoryResultData<TenorCategoryObject>> tenorCall;

    /**
     * Key of the last selected tag; while it is empty, a reload selects index 1.
     */
    private String currentTagKey;
    private String sourceName = "gif_cg";

    /**
     * Column count chosen in onShow and passed to each page created afterwards.
     */
    private int spanCount;
    /**
     * Set in onShow so the first tag selection afterwards skips the switch_tag event; cleared by
     * that selection or by onHide.
     */
    private boolean suppressTagEvent = false;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onLoadFailed() {
        // Failures arriving while loading is set leave the screen unchanged.
        if (!loading) {
            showErrorWithRetry();
        }
    }

    @Override
    protected IndicatorAdapter createIndicatorAdapter() {
        return new GifTagIndicatorAdapter();
    }

    @Override
    protected ViewPagerAdapter createViewPagerAdapter() {
        return new GifTagAdapter();
    }

    @Override
    protected void onViewsCreated() {
        contentView = findViewById(R.id.emoji_search_shortcut_container);
        // Tapping this container switches the emoji module to its emoji tab; if the module is
        // absent, nothing happens and nothing is logged.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FunModule module = (FunModule) KeyboardUiUtil.getModule(ModuleType
                        .BOARD_EMOJI);
                if(module == null) return;
                module.selectEmojiTab();
                TraceLogger.logEvent(getContext(), "keyboard_gif",
                        "gif_search_back", "item");
            }
        });
    }

    @Override
    protected void onReload() {
        showLoading();
        String keyword = null;
        // The theme keyword is only consulted when MauiManager is ready, and an empty result falls
        // back to "pro"; the keyword feeds only the non-Tenor request.
        if (MauiManager.getInstance().isMauiReady()) {
            keyword = MauiManager.getInstance().getCurrentThemeKeyword();
        }
        if (TextUtils.isEmpty(keyword)) {
            keyword = "pro";
        }

        Call call;
        RequestManager.RequestCallback callback;
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            // The Tenor request takes the configured key, the current locale string and "medium"
            // instead of the theme keyword.
            tenorCall = RequestManager.getInstance().getTenorApi().getCategories(AppConfig2.tenorKey,
                    KeyboardSession.getInstance().getCurrentLocale().toString(), "medium");
            call = tenorCall;
            callback = new RequestManager.RequestCallback<TenorCategoryResultData<TenorCategoryObject>>() {
                @Override
                public void success(Response<TenorCategoryResultData<TenorCategoryObject>> response,
                        TenorCategoryResultData<TenorCategoryObject> data) {
                    if (loading) return;

                    // A missing payload or tag list counts as a failure and offers retry, whereas
                    // an empty tag list below shows the plain error.
                    if (data == null || data.tags == null) {
                        onLoadFailed();
                        return;
                    }

                    if (data.tags == null || data.tags.size() <= 0) {
                        if (!loading) showError();

                        return;
                    }

                    // The local "recent" tag always sits at position 0, ahead of every server
                    // category.
                    List<GifTag> gifTagList = new ArrayList<>();
                    showContent();
                    GifTag tag = new GifTag();
                    tag.name = getResources().getString(R.string.gif_recent);
                    tag.key = "recent";
                    gifTagList.add(tag);
                    for (TenorCategoryObject tenorCategoryObject : data.tags) {
                        GifTag gifTag = new GifTag();
                        // Tenor categories carry no numeric id, so each gets 0, and the search
                        // term becomes the key that GifTagAdapter hands to that tag's page.
                        gifTag.id = 0;
                        gifTag.image = tenorCategoryObject.tenorImage;
                        gifTag.path = tenorCategoryObject.tenorPath;
                        gifTag.name = tenorCategoryObject.tenorName;
                        gifTag.key = tenorCategoryObject.tenorSearchterm;
                        gifTagList.add(gifTag);
                    }

                    ((GifTagIndicatorAdapter) getIndicatorAdapter()).setItems(gifTagList);

                    getViewPagerAdapter().setItems(gifTagList);

                    endTime = SystemClock.elapsedRealtime();
                    // -1 means no page should be selected, so the indicator is left where it is.
                    if (selectedIndex == -1) {
                        return;
                    }
                    // With only the recent tag, it is selected; otherwise the saved key is
                    // searched. Example: tags [recent, funny, cats] with currentTagKey "cats"
                    // advance the index past recent and funny and stop at 2. A key matching
                    // nothing runs the index to 3, which is reset to 1, the first server category.
                    // Null entries still count as positions.
                    if (gifTagList.size() == 1) {
                        selectedIndex = 0;
                    } else {
                        if (!TextUtils.isEmpty(currentTagKey)) {
                            selectedIndex = 0;
                            for (GifTag item : gifTagList) {
                                if (item == null) {
                                    selectedIndex++;
                                    continue;
                                }

                                if (!TextUtils.isEmpty(item.key) && item.key.equals(currentTagKey)) {
                                    break;
                                } else {
                                    selectedIndex++;
                                }
                            }
                            if (selectedIndex >= gifTagList.size()) {
                                selectedIndex = 1;
                            }
                        } else {
                            selectedIndex = 1;
                        }
                    }
                    getIndicator().setCurrentItem(selectedIndex);
                }

                @Override
                public void onError() {
                    onLoadFailed();
                }
            };
        } else {
            // This source is queried with the API key and the theme keyword chosen above.
            tagCall = RequestManager.getInstance().getKikaApi().getTags(RequestManager.getApiKey(), keyword);
            call = tagCall;
            callback = new RequestManager.RequestCallback<ResultData<GifTag.GifTagList>>() {
                @Override
                public void success(Response<ResultData<GifTag.GifTagList>> response,
                        ResultData<GifTag.GifTagList> data) {
                    if (loading) return;
                    // Here a missing payload shows the plain error without retry, unlike the Tenor
                    // branch.
                    if (data == null || data.data == null || data.data.tagList == null) {
                        if (!loading) showError();

                        return;
                    }
                    showContent();
                    GifTag tag = new GifTag();
                    tag.name = getResources().getString(R.string.gif_recent);
                    tag.key = "recent";
                    // The recent tag is inserted into the server's own list, so both adapters and
                    // the selection code below share that one list.
                    data.data.tagList.add(0, tag);

                    ((GifTagIndicatorAdapter) getIndicatorAdapter()).setItems(data.data.tagList);
                    getViewPagerAdapter().setItems(data.data.tagList);

                    endTime = SystemClock.elapsedRealtime();
                    if (selectedIndex == -1) {
                        return;
                    }
                    // Same selection rule as the Tenor branch: 0 for a lone recent tag, otherwise
                    // the index of currentTagKey, falling back to 1.
                    if (data.data.tagList.size() == 1) {
                        selectedIndex = 0;
                    } else {
                        if (!TextUtils.isEmpty(currentTagKey)) {
                            selectedIndex = 0;
                            for (GifTag item : data.data.tagList) {
                                if (item == null) {
                                    selectedIndex++;
                                    continue;
                                }

                                if (!TextUtils.isEmpty(item.key) && item.key.equals(currentTagKey)) {
                                    break;
                                } else {
                                    selectedIndex++;
                                }
                            }
                            if (selectedIndex >= data.data.tagList.size()) {
                                selectedIndex = 1;
                            }
                        } else {
                            selectedIndex = 1;
                        }
                    }
                    getIndicator().setCurrentItem(selectedIndex);
                }

                // Every failure kind below maps to the retryable error through onLoadFailed.
                @Override
                public void serverError(Response<ResultData<GifTag.GifTagList>> response,
                        String message) {
                    onLoadFailed();
                }

                @Override
                public void clientError(Response<ResultData<GifTag.GifTagList>> response,
                        RequestManager.Error error, String message) {
                    onLoadFailed();
                }

                @Override
                public void unauthenticated(Response<ResultData<GifTag.GifTagList>> response) {
                    onLoadFailed();
                }

                @Override
                public void networkError(IOException e) {
                    onLoadFailed();
                }

                @Override
                public void unexpectedError(Throwable e) {
                    onLoadFailed();
                }
            };
        }
        // Raw Call and callback types: the branch above pairs each request with the callback for
        // its own response type.
        call.enqueue(callback);
    }

    @Override
    public void onLocalGifClick(final LocalGif gif, final int index,
            final GifItemView.GifItemType types) {
        // Local GIFs skip the server share report and go straight to sharing, with the same
        // analytics extras as online GIFs.
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("from", sourceName);
        extra.put("input", currentTagKey);
        extra.put("i", String.valueOf(index));
        extra.put("tag", currentTagKey);
        extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        GifShareUtils.shareGif(getContext(), gif, types, extra);
    }

    @Override
    public void onGifClick(final Gif gif, final int index, String keyword,
            final GifItemView.GifItemType types) {
        // Both the gif and mp4 renditions are required because their URLs and sizes are copied
        // into the LocalGif below.
        if (gif == null ||
                gif.gif == null || gif.mp4 == null) { // not a valid gif data
            return;
        }

        String packageName;
        // The report names the current editor's package unless the flag is off and the host is
        // MessageShareActivity; in that case a fixed package name is reported.
        if (FeatureFlags.flagFbShare.booleanValue() || !(hostActivity
                instanceof MessageShareActivity)) {
            packageName = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            packageName = "com.facebook.orca";
        }

        String locale = KeyboardSession.getInstance().getCurrentSubtype().getLocaleString();
        // Reported with an empty callback, so the report's outcome does not hold up or change the
        // share that follows.
        RequestManager.getInstance().getKikaApi().reportShare(gif.sourceId,
                packageName, locale.toLowerCase(), gif.index, keyword,
                RequestManager.getApiKey()).enqueue(RequestManager.getEmptyCallback());

        final LocalGif localGif = new LocalGif();
        localGif.gifUrl = gif.gif.url;
        localGif.mp4Url = gif.mp4.url;
        // The source URL points at the mp4 rendition, not the gif one.
        localGif.gifSourceUrl = localGif.mp4Url;
        localGif.preViewUrl = gif.preview;
        localGif.gifSize = gif.gif.fileSize;
        localGif.mp4Size = gif.mp4.fileSize;
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("from", sourceName);
        extra.put("input", currentTagKey);
        extra.put("i", String.valueOf(index));
        extra.put("tag", currentTagKey);
        extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        GifShareUtils.shareGif(getContext(), localGif, types, extra);
    }

    @Override
    protected void releaseResources() {
        // Cancels whichever request is still pending; calls that are already cancelled are
        // skipped.
        if (tagCall != null && !tagCall.isCanceled()) tagCall.cancel();

        if (tenorCall != null && !tenorCall.isCanceled()) tenorCall.cancel();
    }

    @Override
    public void onShow() {
        super.onShow();
        suppressTagEvent = true;
        // Portrait gives 2 columns; any other orientation gives 3.
        spanCount = KeyboardSessionState.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        // Each show restores the indicator and hides the search shortcut container.
        getIndicator().setVisibility(View.VISIBLE);
        getIndicatorAdapter().setTextSize(-1);
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    public void onTagSelected(IndicatorItem item, int index, boolean byClick) {
        // Indicator items that are not a GifTag are ignored, leaving the pager and currentTagKey
        // unchanged.
        if (!(item instanceof GifTag)) { // not a valid tag
            return;
        }

        GifTag tag = (GifTag) item;
        // Only user clicks log the category event, with the tag's display name; slides do not.
        if (byClick) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("i", String.valueOf(index));
            extra.put("tag", tag.name);
            extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
            TraceLogger.logEventWithExtras(getContext(), "keyboard_gif",
                    "category", "item", extra);
        }
        if (suppressTagEvent) {
            suppressTagEvent = false;
        } else {
            TraceLogger.logFieldEvent(getContext(), getKAELayout(),
                    "switch_tag", "item", "type", byClick ? "click" : "slide");
        }
        viewPager.setCurrentItem(index);
        // Stored after moving the pager; the next reload's selection and later share events use
        // this key.
        currentTagKey = tag.key;
    }

    @Override
    public void onHide() {
        super.onHide();
        suppressTagEvent = false;
    }

    public class GifTagAdapter extends OnlineView<GifTag>.ViewPagerAdapter<GifTag> {
        @Override
        public Object createItem(ViewGroup container, int position) {
            GifTag t = items.get(position);
            // Each page is bound to its tag's key and reports GIF clicks back to this view.
            GifItemView view = new GifItemView(hostActivity, t.key, 1, sourceName);
            view.setListener(GifView.this);
            view.setSpanCount(spanCount);
            view.setSide(currentPosition / spanCount);
            view.setTag(position);
            view.setColor(lastPosition);
            // Only the page at selectedIndex loads on creation; other pages are built here without
            // loading.
            if (position == selectedIndex) view.load();
            container.addView(view);
            return view;
        }
    }
}

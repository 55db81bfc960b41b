/*
 * Keeps a keyboard entry button in step with a GIF search on what the user is typing. Clicking the
 * button toggles the EXTRA_FB module and records in ExtraFbPresenter.userHidden whether the user
 * hid it. While the module is hidden, each start of input view restarts a 500 ms debounce that
 * ends in search(). The request callback takes the first result of type 0 and loads its picture
 * into the button through Glide. bind wires the listeners and the EventBus subscription, and
 * onRefresh removes the subscription.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResult;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResultData;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.LogUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FbSearchPresenter extends FunctionEntryPresenter {
    private ThemeButton themeButton;
    public SearchResult searchResult;
    /**
     * Static, so the last query sent is shared by every instance; search() skips a request whose
     * normalized text equals it.
     */
    public static String lastQuery;
    List<SearchInfo> searchInfos = new ArrayList<>();
    /**
     * Created without a Looper argument, so runnables post to the thread that constructed the
     * presenter.
     */
    private Handler handler = new Handler();
    /**
     * Written by onStartInputView and read only when searchRunnable fires, so the search uses the
     * latest text rather than the text at scheduling time.
     */
    private String currentQuery;

    /**
     * Set together with themeButton in bind; the Glide load goes through it and stops if the
     * button has been collected.
     */
    private SoftReference<ThemeButton> themeButtonRef;

    /**
     * Hiding marks the module as user-hidden and drops the stored result, while showing clears the
     * flag and restores the default GIF icon; either way the click is logged with the chosen
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action;
            if (KeyboardUiUtil.isFbExtraShown()) {
                ExtraFbPresenter.userHidden = true;
                KeyboardUiUtil.dismissModule(ModuleType.EXTRA_FB);
                setSearchResult(null);
                action = "hide_module";
            } else {
                ExtraFbPresenter.userHidden = false;
                if (themeButton != null) {
                    themeButton.setIcon(null, null, R.drawable.kika_fb_gif_ic_gif);
                }
                KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_FB);
                action = "show_module";
            }
            reportClick(action);
        }
    };

    private KeyboardActionListener keyboardListener = new NoOpActionListener() {

        @Override
        public void onStartInputView(EditorInfo editorInfo, String inputText) {
            // Password fields are never searched, and a pending search is dropped.
            if (isPasswordInput(editorInfo)) {
                handler.removeCallbacks(searchRunnable);
                return;
            }
            // Searches run only while the user has hidden the module; while it is visible nothing
            // is scheduled.
            if (!ExtraFbPresenter.userHidden) {
                return;
            }
            currentQuery = inputText;
            scheduleSearch();
        }
    };
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(currentQuery);
        }
    };

    // Debounce searches while the user is typing
    private void scheduleSearch() {
        // Removing first leaves only one run pending: three calls 200 ms apart give one search,
        // 500 ms after the last call.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500L);
    }

    /**
     * A null EditorInfo counts as a normal field, so searching stays allowed.
     */
    private static boolean isPasswordInput(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        // Only the class and variation bits are kept, so flags such as TYPE_TEXT_FLAG_MULTI_LINE
        // don't block a match: a multi-line password field still masks to the text-password value.
        int type = editorInfo.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * The scroll position is added only when the EXTRA_FB module exists, and that module must be a
     * GifSearchModule or the cast fails.
     */
    public static void reportClick(String action) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("text", TextHelper.getCurrentWord());
        GifSearchModule module = (GifSearchModule) KeyboardUiUtil.getModule(ModuleType.EXTRA_FB);
        if (null != module) {
            extras.put("pos", String.valueOf(module.getFirstVisiblePosition()));
        }
        TraceLogger.logTrace(AppContext.getContext(), "extra_fb_module", action, "item", extras);
    }

    private void search(String query) {
        // An empty query falls back to the whole text of the current input connection.
        if (TextUtils.isEmpty(query)) {
            query = InputManager.getInstance().getConnection().getAllText();
        }
        if (!TextUtils.isEmpty(query)) {
            // Text holding the zero-width space goes through TextHelper.trimCandidate; other text
            // only loses outer whitespace, so "  cat " becomes "cat".
            if (query.contains(GifSearchModule.zeroWidthSpace)) {
                query = TextHelper.trimCandidate(query);
            } else {
                query = query.trim();
            }
        }
        // With the check below, an unchanged query never sends a request: if lastQuery is "cat",
        // typing "cat " trims to "cat" and returns here, and empty text becomes "" and returns if
        // the last query was also empty.
        if (!TextUtils.isEmpty(query) && query.equals(lastQuery)) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            query = "";
        }
        if (query.equals(lastQuery)) {
            return;
        }
        // Recorded before the request is sent, so a repeat of this query is skipped even if this
        // request fails.
        lastQuery = query;
        LogUtil.log("xthkb", "EntryWordFBPresenter onSearch()=" + query);
        final String queryText = query;
        // The language code comes from the default Locale, for example "en" on an English device.
        RequestManager.getInstance().getKikaApi().search(Locale.getDefault().getLanguage(), query, 0, 10).enqueue(new RequestManager.RequestCallback() {
            @Override
            public void success(retrofit2.Response response, Object data) {
                onSearchSuccess(response, (SearchResultData) data);
            }

            public void onSearchSuccess(retrofit2.Response<SearchResultData> response, SearchResultData data) {
                // A missing or empty result list goes to RequestManager.handleError with the
                // request that produced it, and the button is left as it is.
                if (data == null || data.data == null ||
                        data.data.infos == null ||
                        data.data.infos.size() == 0) {
                    RequestManager.handleError(RequestManager.getInstance().getOkHttpClient(), response.raw().request());
                    return;
                }
                // If the user showed the module again while the request was in flight, or no
                // button was bound, the result is ignored.
                if (!ExtraFbPresenter.userHidden || themeButton == null) {
                    return;
                }
                LogUtil.log("xthkb", "EntryWordFBPresenter success()");
                searchInfos = data.data.infos;
                SearchInfo searchInfo = null;
                // Only the first result of type 0 in list order is used; if there is none, nothing
                // changes.
                for (SearchInfo searchInfoIter : searchInfos) {
                    if (searchInfoIter.type == 0) {
                        searchInfo = searchInfoIter;
                        break;
                    }
                }
                if (searchInfo == null) {
                    return;
                }
                LogUtil.log("xthkb", "EntryWordFBPresenter success()=" + searchInfo.tinyInfo.url);
                new GifSearchModule();
                SearchResult result = new SearchResult();
                result.setUrl(searchInfo.picInfo.url);
                result.setId(searchInfo.id);
                result.setText(queryText);
                result.setHeight(searchInfo.picInfo.height);
                result.setWidth(searchInfo.picInfo.width);

                // A non-null themeButton means bind also set themeButtonRef, so get() is null here
                // only once the soft reference was cleared.
                if (themeButtonRef.get() == null) {
                    return;
                }
                // The memory cache is skipped and the source data is cached on disk; the GIF icon
                // shows until the picture arrives.
                Glide.with(themeButtonRef.get().getContext()).load(searchInfo.picInfo.url)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                    com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                LogUtil.log("xthkb", "EntryWordFBPresenter onResourceReady()=" + ExtraFbPresenter.userHidden);
                                // Returning false lets Glide put the picture on the button, which
                                // happens only while the module stays hidden and the query is
                                // non-empty; otherwise returning true stops Glide from setting it
                                // and the default GIF icon is restored.
                                if (ExtraFbPresenter.userHidden && !TextUtils.isEmpty(queryText)) {
                                    return false;
                                }
                                themeButton.setIcon(null, null, R.drawable.kika_fb_gif_ic_gif);
                                return true;
                            }

                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                                    com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                LogUtil.log("xthkb", "EntryWordFBPresenter onException()");
                                return false;
                            }
                        })
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .fitCenter()
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.kika_fb_gif_ic_gif)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                        .into(themeButtonRef.get());
            }

            @Override
            public void unexpectedError(Throwable t) {
                super.unexpectedError(t);
            }

            @Override
            public void clientError(retrofit2.Response response, RequestManager.Error error, String message) {
                super.clientError(response, error, message);
            }

            @Override
            public void serverError(retrofit2.Response response, String message) {
                super.serverError(response, message);
            }

            @Override
            public void networkError(IOException e) {
                super.networkError(e);
            }
        });
    }


    @Override
    public void bind(EntryModel item) {
        InputManager.getInstance().setSuggestionListener(keyboardListener);
        viewHelper.setOnClick(clickListener);
        // The button is the first child of the entry view and must be a ThemeButton, since any
        // other ImageView fails the cast.
        if (((RelativeLayout) view).getChildAt(0) instanceof ImageView) {
            themeButton = (ThemeButton) ((RelativeLayout) view).getChildAt(0);

            themeButtonRef = new SoftReference<>(themeButton);

            themeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Guarded so that a second bind doesn't register the subscriber twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        InputManager.getInstance().handleSuggestionClick(keyboardListener);
        // The guard skips the unregister when bind never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, and only between bind and onRefresh; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == KeyboardEvent.EventType.KEYBOARD_WINDOW_HIDE) {
        }
    }
}

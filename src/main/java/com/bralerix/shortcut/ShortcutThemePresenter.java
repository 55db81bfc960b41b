/*
 * Pages through a remote theme list 50 entries per request, keeps the entries that pass the
 * install filters in one growing list, and hands that whole list to the callback after each page.
 * reload and loadMore both just call loadPage. An AtomicBoolean drops calls made while a request
 * is in flight, and the page number advances only after a non-empty response.
 */
package com.bralerix.shortcut;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

public class ShortcutThemePresenter implements ShortcutCallbacks.PagingCallback {

    private int page;
    private List<Item> items;
    private ShortcutCallbacks.ThemeListCallback callback;
    /**
     * Guards against overlapping requests; it is cleared on both success and failure.
     */
    private AtomicBoolean isLoading;

    public ShortcutThemePresenter(ShortcutCallbacks.ThemeListCallback callback) {
        this.callback = callback;
        this.isLoading = new AtomicBoolean(false);
        this.page = 1;
        this.items = new ArrayList<>();
    }

    private void loadPage() {
        if (callback == null) {
            return;
        }

        // Only one request runs at a time; a reload or loadMore made during it is dropped, not
        // queued.
        if (isLoading.compareAndSet(false, true)) {
            // Requests 50 themes for the current page number; the last argument is passed exactly
            // as written.
            RequestManager.getInstance().getApi().getThemeList(50, page, "hzW31OrYPx").enqueue(new RequestManager.RequestCallback<ResultData<ThemeList>>() {
                @Override
                public void success(Response<ResultData<ThemeList>> apiResponse, ResultData<ThemeList> themeListResultData) {
                    onSuccess(apiResponse, themeListResultData);
                }

                public void onSuccess(Response<ResultData<ThemeList>> apiResponse, ResultData<ThemeList> data) {
                    isLoading.set(false);
                    if (data != null &&
                            data.data != null &&
                            data.data.themes != null &&
                            !data.data.themes.isEmpty()) {
                        for (Item item : data.data.themes) {
                            // An entry is kept only when its package is not available on the
                            // device and, if excludeInstalledThemes is on, it is also not an
                            // installed online theme; with the flag off the second check is
                            // skipped.
                            if (!PackageUtil.isPackageAvailable(AppContext.getContext(), item.packageName) && (!FeatureFlags.excludeInstalledThemes || !ThemeManager
                                    .getInstance().isOnlineThemeInstalled(item.packageName))) {
                                items.add(item);
                            }
                        }
                        // The callback gets the whole accumulated list, not just the new page, and
                        // page advances even if every entry was filtered out.
                        callback.onThemesLoaded(items);
                        page++;
                    } else {
                        // An empty page starts over from the first one, with the kept themes dropped
                        if (page != 1) {
                            // For example, an empty page 4 resets to page 1, clears the list and
                            // fetches again, which succeeds because isLoading was cleared above;
                            // if page 1 is also empty, nothing further is requested, so this
                            // cannot loop.
                            page = 1;
                            items.clear();
                            loadPage();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    // page is left unchanged, so the next loadMore retries the same page.
                    isLoading.set(false);
                }
            });
        }
    }

    @Override
    public void reload() {
        loadPage();
    }

    @Override
    public void loadMore() {
        loadPage();
    }
}

package com.bralerix.inputmethod.keyboard.ui.model.fun;

import com.bralerix.inputmethod.keyboard.ui.tracking.StickerTracker;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.request.RequestManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Turns the online stickers of one category into item models for the listener. The items in
 * headItems, when given, come before the fetched ones. Every failed request reports onFetchError.
 */
class StickerItemsCallback extends RequestManager.RequestCallback<ResultData<OnlineStickerObject.Stickers>> {
    private final List<FunItemModel> headItems;
    private final FunCategoryModel categoryModel;
    private final FunContentModel.OnItemFetchedListener listener;
    private final FunItemModel.OnItemClickListener clickListener;
    private final StickerTracker tracker;

    StickerItemsCallback(List<FunItemModel> headItems, FunCategoryModel categoryModel,
            FunContentModel.OnItemFetchedListener listener,
            FunItemModel.OnItemClickListener clickListener, StickerTracker tracker) {
        this.headItems = headItems;
        this.categoryModel = categoryModel;
        this.listener = listener;
        this.clickListener = clickListener;
        this.tracker = tracker;
    }

    @Override
    public void success(Response<ResultData<OnlineStickerObject.Stickers>> response,
            ResultData<OnlineStickerObject.Stickers> body) {
        if (body == null || body.data == null || body.data.stickers == null) {
            listener.onFetchError();
            return;
        }
        List<FunItemModel> items = new ArrayList<>();
        if (headItems != null) {
            items.addAll(headItems);
        }
        for (OnlineStickerObject sticker : body.data.stickers) {
            // Online stickers are items of data type 2, as in the recent list.
            FunItemModel item = new FunItemModel(categoryModel, sticker, 2);
            item.setOnItemClickListener(clickListener);
            items.add(item);
        }
        if (items.isEmpty()) {
            listener.onResultEmpty();
            return;
        }
        listener.onFetchFinish(items);
        tracker.reportResultShow(categoryModel.getKey());
    }

    @Override
    public void onError() {
        listener.onFetchError();
    }
}

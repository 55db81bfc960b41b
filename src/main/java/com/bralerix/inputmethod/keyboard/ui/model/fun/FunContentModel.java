package com.bralerix.inputmethod.keyboard.ui.model.fun;

import com.bralerix.inputmethod.keyboard.ui.tracking.BaseTracker;

import java.util.List;

/**
 * A fun tab with pages of content: it fetches the category list (one page per category) and the
 * items of each category, and reports through its tracker.
 */
public abstract class FunContentModel extends FunModel {

    public interface OnFetchCategoriesFinishListener {
        void onFetchCategoryFinish(List<FunCategoryModel> categories);

        void onFetchCategoryError();
    }

    public interface OnItemFetchedListener {
        void onFetchFinish(List<FunItemModel> items);

        void onFetchError();

        /**
         * The fetch worked but gave no items.
         */
        void onResultEmpty();
    }

    FunContentModel() {
    }

    public abstract void fetchCategories(OnFetchCategoriesFinishListener listener);

    public abstract void cancelFetchCategories();

    public abstract void fetchItems(FunCategoryModel category, OnItemFetchedListener listener);

    public abstract void cancelFetchItems();

    /**
     * Loads the locally kept recent items of the given (recent) category.
     */
    public abstract void fetchRecentData(FunCategoryModel category, OnItemFetchedListener listener);

    /**
     * Loads the items again; returns whether a reload was started.
     */
    public abstract boolean refreshItems(FunCategoryModel category, OnItemFetchedListener listener);

    public abstract BaseTracker getEventSender();

    /**
     * Whether page 0 is the recent page, which is skipped when the panel first opens.
     */
    public boolean isSupportRecentPage() {
        return true;
    }

    /**
     * Whether the content header shows the search icon that toggles the top GIF strip. Only the
     * emoji tab shows it.
     */
    public boolean isShowingSearchIcon() {
        return getFunType() == FunType.FUN_TYPE_EMOJI;
    }
}

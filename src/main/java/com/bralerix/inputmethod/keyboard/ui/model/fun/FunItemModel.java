package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.view.View;

/**
 * One cell of a fun content page: the category it belongs to, the data it shows and the view type
 * (dataType) that decides how it is drawn.
 */
public class FunItemModel {

    /**
     * What a cell shows: a text, or an int such as a resource id or layout type.
     */
    public interface DataItem {
        int getInt();

        String getString();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, FunItemModel item);

        boolean onItemLongClick(View view, int position, FunItemModel item);
    }

    public final FunCategoryModel categoryModel;
    public final DataItem dataItem;
    public final int dataType;
    private OnItemClickListener onClickListener;

    public FunItemModel(FunCategoryModel categoryModel, DataItem dataItem, int dataType) {
        this.categoryModel = categoryModel;
        this.dataItem = dataItem;
        this.dataType = dataType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onClickListener = listener;
    }

    public OnItemClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Two items are equal when they show equal data the same way, so a recent list can find an
     * item again whatever page it came from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FunItemModel)) {
            return false;
        }
        FunItemModel other = (FunItemModel) o;
        return dataType == other.dataType
                && (dataItem == null ? other.dataItem == null : dataItem.equals(other.dataItem));
    }

    @Override
    public int hashCode() {
        return 31 * dataType + (dataItem == null ? 0 : dataItem.hashCode());
    }
}

package com.bralerix.inputmethod.keyboard.ui.view.fun.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView of the fun panel pages, whose items are bound by presenters (see ItemAdapter).
 */
public class KikaRecyclerView extends RecyclerView {

    public KikaRecyclerView(Context context) {
        super(context);
    }

    public KikaRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter whose view holders are PresenterManagers: each bind pushes the item to the holder's
     * presenters, and tags the item view with its adapter position (an Integer).
     */
    public abstract static class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected final List<T> items = new ArrayList<>();

        /**
         * The view type of the item at the given position.
         */
        public abstract int getItemDataType(int position);

        protected abstract PresenterManager createItemViewHolder(LayoutInflater inflater,
                                                                 ViewGroup parent, int viewType);

        /**
         * Replaces the items (null clears them) and redraws the list.
         */
        public void setItems(List<T> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        public List<T> getItems() {
            return items;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemDataType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PresenterManager manager = createItemViewHolder(LayoutInflater.from(parent.getContext()),
                    parent, viewType);
            return new PresenterHolder(manager, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setTag(position);
            ((PresenterHolder) holder).manager.updateAll(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class PresenterHolder extends RecyclerView.ViewHolder {
        final PresenterManager manager;

        PresenterHolder(PresenterManager manager, ViewGroup parent) {
            // A manager without a view still needs a view for the holder.
            super(manager.getRootView() != null ? manager.getRootView() : new View(parent.getContext()));
            this.manager = manager;
        }
    }
}

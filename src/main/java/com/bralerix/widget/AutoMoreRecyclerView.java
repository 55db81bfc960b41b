package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** The store's list view; its adapters extend BaseRecyclerAdapter. */
public class AutoMoreRecyclerView extends RecyclerView {

    public AutoMoreRecyclerView(Context context) {
        super(context);
    }

    public AutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Base of the store list adapters. A subclass gives its item count, view types, holders and
     * binding under one of the names below; each name falls back to the next, so overriding any
     * one of them is enough (count: getItemCount, getContentItemCount, getDataItemCount; type:
     * getItemViewType, getContentItemViewType, getDataItemViewType; holders:
     * onCreateViewHolder(inflater, ...), onCreateContentViewHolder, createHolder; binding:
     * onBindViewHolder, onBindContentViewHolder, bindHolder, bindItemViewHolder).
     */
    public abstract static class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return onCreateContentViewHolder(inflater, parent, viewType);
        }

        public RecyclerView.ViewHolder onCreateContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return createHolder(inflater, parent, viewType);
        }

        public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            throw new IllegalStateException("No view holder for view type " + viewType);
        }

        @Override
        public int getItemCount() {
            return getContentItemCount();
        }

        public int getContentItemCount() {
            return getDataItemCount();
        }

        public int getDataItemCount() {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getContentItemViewType(position);
        }

        public int getContentItemViewType(int position) {
            return getDataItemViewType(position);
        }

        public int getDataItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindContentViewHolder(holder, position);
        }

        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }
}

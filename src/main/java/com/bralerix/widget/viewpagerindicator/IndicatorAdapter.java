/*
 * Base RecyclerView adapter for a row of indicator tabs that tracks one selected position.
 * Subclasses supply the holders and the two bind variants, and onBindViewHolder routes each
 * position to one of them by comparing it with selectedPosition. Every bound root gets a click
 * handler that moves the selection, reports the item to the listener and redraws all rows.
 * Subclasses read the shared color and textSize fields while binding, so these take effect on the
 * next bind.
 */
package com.bralerix.widget.viewpagerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorAdapter<M extends IndicatorItem> extends RecyclerView.Adapter {
    /**
     * Starts at 0, so the first item is drawn as selected before any click or select call.
     */
    private int selectedPosition = 0;
    protected int color = -1;
    protected int textSize = -1;
    private IndicatorClickListener listener;
    protected List<M> items = new ArrayList<>();

    abstract protected void bindSelected(IndicatorViewHolder holder, int position);

    abstract protected void bindUnselected(IndicatorViewHolder holder, int position);

    abstract protected M getItem(int position);

    abstract protected void onPositionSelected(int position);

    public void setOnItemClickListener(IndicatorClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<M> items) {
        // A null or empty list is ignored, so this cannot empty the adapter; clear does that.
        if (items == null || items.size() == 0) {
            return;
        }
        clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
        bindViewHolder((IndicatorViewHolder) vh, pos);
    }

    public void bindViewHolder(final IndicatorViewHolder holder, int position) {
        if (selectedPosition == position) {
            bindSelected(holder, position);
        } else {
            bindUnselected(holder, position);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click does not change the selection at all.
                if (listener != null) {
                    // Reads the position at click time rather than the captured one, because the
                    // holder may have been rebound since. NO_POSITION (-1) fails the range check.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        selectedPosition = position;
                        listener.onItemClick(items.get(position), position);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            // Both rows are notified so the old one redraws as unselected and the new one as
            // selected. For example, moving from 0 to 3 refreshes rows 3 and 0.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = selectedPosition;
        }
    }

    public void select(int position) {
        setSelectedPosition(position);
    }

    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }
    }

    public interface IndicatorClickListener<M extends IndicatorItem> {
        void onItemClick(M item, int position);
    }

}

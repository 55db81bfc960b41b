/*
 * Shows a list of EmContent items in a RecyclerView, one thumbnail cell per item built by
 * ContentViewHolder. The RecyclerView callbacks at the bottom hand off to createContentViewHolder,
 * bindViewHolder and notifyContentViewed. Cells get their size from maxWidth and maxHeight when
 * they are created. A tap reports the item to the impression listener and then to the selection
 * listener, and each attach to the window reports a view. setContents swaps the list and refreshes
 * the RecyclerView only when the new list differs.
 */
package com.drarino.appkit;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

class ContentAdapter extends RecyclerView.Adapter {
    private ContentListener impressionListener;
    private final EmImageLoader imageLoader;
    private int maxWidth;
    private int maxHeight;
    private List<EmContent> contents = new ArrayList();
    private EmOnContentSelectedListener selectionListener;

    ContentAdapter(EmImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Returns null for any index outside the list, including RecyclerView.NO_POSITION (-1), which
     * getAdapterPosition gives when a holder has no current position, so callers only need a null
     * check.
     */
    private EmContent getContentAt(int index) {
        if (this.contents.size() <= index || index < 0) {
            return null;
        }
        return this.contents.get(index);
    }

    public ContentViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        ContentViewHolder holder = ContentViewHolder.create(parent.getContext(), this.imageLoader);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Zero means no limit, and the cell keeps the MATCH_PARENT params set in
        // ContentViewHolder.create; a non-zero value caps both the image and the cell, for example
        // maxWidth 300 gives a cell exactly 300 px wide.
        if (this.maxHeight != 0) {
            holder.thumbnail.setMaxHeight(this.maxHeight);
            layoutParams.height = this.maxHeight;
        }
        if (this.maxWidth != 0) {
            holder.thumbnail.setMaxWidth(this.maxWidth);
            layoutParams.width = this.maxWidth;
        }
        // The params object is set back on the view so the changed width and height are applied.
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }

    void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    void setSelectionListener(EmOnContentSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The item is looked up by its position at attach time, and every attach counts as a view, so
     * a cell scrolled out and back in reports again.
     */
    public void notifyContentViewed(ContentViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        EmContent content = getContentAt(holder.getAdapterPosition());
        if (content != null && this.impressionListener != null) {
            this.impressionListener.onContentViewed(content);
        }
    }

    public void bindViewHolder(final ContentViewHolder holder, int position) {
        // The item is found again at tap time from the holder's current position, not the bound
        // position, so a tap after the list changes reports the item now shown; with no position
        // the tap is ignored.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmContent content = ContentAdapter.this.getContentAt(holder.getAdapterPosition());
                if (content == null) {
                    return;
                }
                if (ContentAdapter.this.impressionListener != null) {
                    ContentAdapter.this.impressionListener.onContentClicked(content);
                }
                if (ContentAdapter.this.selectionListener != null) {
                    ContentAdapter.this.selectionListener.onContentSelected(content);
                }
            }
        });
        // The position comes from RecyclerView and lies below getItemCount, so a direct get is
        // used here.
        holder.bind(this.contents.get(position));
    }

    void setImpressionListener(ContentListener listener) {
        this.impressionListener = listener;
    }

    /**
     * Returns false and keeps the current list when the new one is equal, element by element in
     * order. It returns true after storing the given list itself and redrawing every item.
     */
    boolean setContents(List<EmContent> contents) {
        if (this.contents != null && this.contents.equals(contents)) {
            return false;
        }
        this.contents = contents;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        return this.contents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        notifyContentViewed((ContentViewHolder) holder);
    }
}

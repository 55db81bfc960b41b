/*
 * An abstract RecyclerView holder for one layout entry. Subclasses implement bind and report item
 * or entry clicks through the notify methods, which forward them to an optional ClickListener.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public abstract class BaseEntryHolder extends RecyclerView.ViewHolder {

    protected ClickListener listener;

    public BaseEntryHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(LayoutItemEntry entry);

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set. The source string is passed through unchanged.
     */
    public void notifyItemClick(View view, LayoutItemEntry entry, Item item, String source) {
        if (listener != null) {
            listener.onItemClick(view, entry, item, source);
        }
    }

    public void notifyEntryClick(View v, LayoutItemEntry entry) {
        if (listener != null) {
            listener.onEntryClick(v, entry);
        }
    }

    public interface ClickListener {
        void onItemClick(View view, LayoutItemEntry entry, Item item, String source);

        void onEntryClick(View v, LayoutItemEntry entry);
    }

}

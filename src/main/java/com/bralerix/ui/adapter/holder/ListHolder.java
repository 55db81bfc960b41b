/*
 * Shows an entry's items as a horizontal row of text buttons inside a nested RecyclerView. Each
 * holder owns one ItemAdapter. Its click listener forwards taps to the inherited notifyItemClick,
 * tagged "button", using the entry stored by the latest bind. bind copies the items into the
 * adapter, then attaches a new horizontal layout manager and the adapter.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

import java.util.ArrayList;
import java.util.List;

public class ListHolder extends BaseEntryHolder {

    public RecyclerView recyclerView;
    /**
     * This field is read when a button is tapped, so a tap always reports the most recently bound
     * entry, not the one present when the listener was created.
     */
    private LayoutItemEntry entry;
    private ItemAdapter adapter;

    public ListHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        adapter = new ItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Item item) {
                notifyItemClick(v, entry, item, "button");
            }
        });
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_list, parent, false);
    }

    public static ListHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        return new ListHolder(view);
    }

    @Override
    public void bind(LayoutItemEntry entry) {
        // The items are copied into the adapter's own list, so later changes to the entry's list
        // do not reach the adapter until the next bind. Setting entry afterwards is fine because
        // clicks read it only later.
        adapter.setItems(entry.getItems());
        this.entry = entry;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps its own list, which only setItems refills, and creates a TextItemHolder for every row.
     */
    static class ItemAdapter extends RecyclerView.Adapter {

        private List<Item> items = null;
        private ItemClickListener clickListener;

        public ItemAdapter() {
            items = new ArrayList<>();
        }

        public TextItemHolder onCreateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_list_textview_item, parent, false);
            return new TextItemHolder(view);
        }

        public void onBindItemView(TextItemHolder holder, int position) {
            // items is assigned in the constructor and never reassigned, so the null check is only
            // defensive.
            if (items == null || position > items.size()) {
                return;
            }
            final Item item = items.get(position);
            holder.textView.setText(item.name);
            // The listener is checked at tap time, so a tap made before setItemClickListener is
            // ignored.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, item);
                    }
                }
            });
        }

        public void setItemClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItemView((TextItemHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Clearing and then adding replaces the whole list, and notifyDataSetChanged redraws every
         * row; a null list makes addAll throw.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

    static class TextItemHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextItemHolder(View itemView) {
            super(itemView);
            // This id comes from the appkit resources, not the app's own R class.
            textView = itemView.findViewById(com.drarino.appkit.R.id.text);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, Item item);
    }


}

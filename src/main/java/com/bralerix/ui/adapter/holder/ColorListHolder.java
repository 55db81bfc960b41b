/*
 * Shows a layout entry's items as a horizontal row of square color tiles. bind copies the entry's
 * items into a private adapter and attaches it with a horizontal LinearLayoutManager. A tap on a
 * tile goes to the adapter's listener, which the holder wires to notifyItemClick with source
 * "button", and the tap is also logged as a tab_category event. The entry field is written in bind
 * and read when a click happens.
 */
package com.bralerix.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

import java.util.ArrayList;
import java.util.List;

public class ColorListHolder extends BaseEntryHolder {

    public RecyclerView recyclerView;
    private ColorListAdapter adapter;
    private LayoutItemEntry entry;

    public ColorListHolder(View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new ColorListAdapter();
        // The listener reads the entry field when the click happens, so it reports the entry from
        // the latest bind. Before the first bind it reports null.
        adapter.setOnItemClickListener(new ListHolder.ItemClickListener() {

            @Override
            public void onItemClick(View v, Item item) {
                notifyItemClick(v, entry, item, "button");
            }
        });
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int type) {
        return inflater.inflate(R.layout.color_list, parent, false);
    }

    public static ColorListHolder create(LayoutInflater inflater, ViewGroup parent, int type) {
        View view = inflateView(inflater, parent, type);
        return new ColorListHolder(view);
    }

    @Override
    public void bind(LayoutItemEntry entry) {
        // The items and the entry are both replaced on every bind, so a recycled holder shows and
        // reports only its newest entry.
        adapter.setItems(entry.getItems());
        this.entry = entry;

        // A new horizontal layout manager is created on each bind, and the adapter is attached
        // again each time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    static class ColorListAdapter extends RecyclerView.Adapter {
        /**
         * Created empty in the constructor. setItems refills this same list in place instead of
         * replacing it.
         */
        private List<Item> items = null;
        private ListHolder.ItemClickListener listener;

        public ColorListAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColorHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColorHolder((ColorItemHolder) holder, position);
        }

        public ColorItemHolder createColorHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each tile is a square of the screen width divided by 5.5, so about five and a half
            // tiles fit across. For example, 1080 px / 5.5 = 196.36, which truncates to 196 px.
            params.height = params.width = (int) ((parent.getResources()
                    .getDisplayMetrics().widthPixels / 5.5f));
            view.setLayoutParams(params);
            return new ColorItemHolder(view);
        }

        public void bindColorHolder(ColorItemHolder itemHolder, final int position) {
            if (items == null || position > items.size()) {
                return;
            }
            // The item and the position are captured as finals for the click handler on this tile.
            final Item item = items.get(position);
            loadColor(items.get(position).image, itemHolder.colorView, position);
            itemHolder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, item);
                    }
                    // The position and name are logged as strings, and a null name is logged as
                    // the text "null".
                    EventTracker.EventExtras extras = EventTracker.newExtra()
                            .put("category_click_x", "" + position);
                    extras.put("n", "" + item.name);
                    TraceLogger.logEvent(AppContext.getContext(), "tab_category", "tab_change",
                            "category", extras);
                }
            });

        }

        public void setOnItemClickListener(ListHolder.ItemClickListener listener) {
            this.listener = listener;
        }

        public void loadColor(String imageUrl, final AppCompatImageView view, int position) {
            // The same color serves as placeholder and error image, so a failed load leaves an
            // inner tile color rather than an empty tile.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.color.theme_color_item_inner)
                    .placeholder(R.color.theme_color_item_inner);
            Glide.with(AppContext.getContext())
                    .load(imageUrl)
                    .apply(requestOptions)
                    .listener(new ImeGlideModule.LoadListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable is set directly on the tile before the base listener
                            // handles the result.
                            view.setImageDrawable(resource);
                            return super.onResourceReady(resource, model, target, dataSource,
                                    isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
                            return super.onLoadFailed(e, model, target, isFirstResource);
                        }

                    })
                    .into(view);
        }

        /**
         * Clears and refills the list, then notifies the adapter, so any previous items are
         * discarded.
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

    static class ColorItemHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView colorView;

        public ColorItemHolder(View itemView) {
            super(itemView);
            // The tile image that loadColor fills and that receives the click handler.
            colorView = (AppCompatImageView) itemView.findViewById(R.id.color);
        }
    }
}

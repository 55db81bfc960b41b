/*
 * Shows Items as cells in a RecyclerView, each loading its previewUrl image with Glide and opening
 * the item's package in the app store when tapped. updateItems replaces the whole content and
 * redraws every cell.
 */
package com.bralerix.shortcut;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util.AppStoreUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter {
    private List<Item> items;

    public ShortcutAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * show only on the next call; a null list throws from addAll.
     */
    public void updateItems(List<Item> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // Only ThemeViewHolder is ever created, so this cast holds.
        ThemeViewHolder tvh = (ThemeViewHolder) holder;
        tvh.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_store_theme_recommend, parent, false));
    }


    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView preview;
        private ImageView downloadIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.theme_item_preview);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            // The download icon is made visible for every cell.
            downloadIcon.setVisibility(View.VISIBLE);
        }

        public void bind(final Item item) {

            // Clearing first keeps a recycled cell from showing the previous item's image while
            // Glide loads the new one.
            preview.setImageResource(R.drawable.transparent);

            // Null URLs and failed loads both fall back to the transparent drawable;
            // DiskCacheStrategy.ALL keeps both the source and the resized images on disk.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.transparent)
                    .error(R.drawable.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(preview.getContext())
                    .load(item.previewUrl)
                    .apply(options)
                    .into(preview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is passed already percent-encoded (%26, %3D).
                    AppStoreUtils.openInStore(itemView.getContext(), item.packageName,
                            "shortcut%26utm_content%3DemojiPro");
                }
            });
        }
    }
}

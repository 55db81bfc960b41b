/*
 * Feeds the launcher grid. Each Recommend becomes one tile showing its preview image, and tapping
 * a tile opens the store page for its package. There is a single view type, so onCreateViewHolder
 * and onBindViewHolder delegate to createRecommendHolder and bindViewHolder, and the cast to
 * RecommendViewHolder holds for every holder. Items only grow, through addRecommends.
 */
package com.bralerix.shortcut;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.model.app.Recommend;
import com.bralerix.util.AppStoreUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter and never replaced. Incoming lists are copied into it, so later changes
     * to a caller's list do not reach the grid.
     */
    private List<Recommend> recommends = new ArrayList<>();

    public ThemeStoreAdapter() {
    }

    @NonNull
    public RecommendViewHolder createRecommendHolder(@NonNull ViewGroup parent, final int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_store_launcher, parent, false));
    }

    public void bindViewHolder(@NonNull RecommendViewHolder holder, int position) {
        holder.bind(recommends.get(position));
    }

    /**
     * Appends after any existing items, so calling it twice with the same list shows each entry
     * twice. notifyDataSetChanged then redraws the whole grid.
     */
    public void addRecommends(List<Recommend> list) {
        recommends.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recommends == null ? 0 : recommends.size();
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {

        ImageView previewImage;
        ImageView downloadIcon;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.theme_item_preview);
            downloadIcon = itemView.findViewById(R.id.iv_download);
        }

        /**
         * Fixed percent-encoded value handed to the store as the click source.
         */
        private String getTrackingSource() {
            return "pro_shortcut_launcher_tab_pic%40%26utm_content%3Dcom.example.coolkeyboard.emoji";
        }

        public void bind(final Recommend recommend) {
            // Holders are recycled, so both views are made visible again on every bind.
            downloadIcon.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions();
            // DiskCacheStrategy.ALL caches images on disk. The transparent placeholder and error
            // drawables leave the tile blank while loading or when the image fails.
            options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.transparent)
                    .error(R.drawable.transparent);
            Glide.with(previewImage.getContext()).load(recommend.image)
                    .apply(options)
                    .into(previewImage);
            // Each bind replaces the previous listener, so a recycled tile always opens the
            // package it currently shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String source = getTrackingSource();
                    AppStoreUtils.openStore(AppContext.getContext(), recommend.pkgName, source);
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
            int position) {
        bindViewHolder((RecommendViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        return createRecommendHolder(parent, viewType);
    }
}

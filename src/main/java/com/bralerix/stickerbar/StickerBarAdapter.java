package com.bralerix.stickerbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of the sticker bar: one square image per item, as high as the bar.
 */
public class StickerBarAdapter extends RecyclerView.Adapter<StickerBarAdapter.ItemHolder> {

    public interface StickerClickListener {
        void onStickerClick(StickerBarModel item);
    }

    private final List<StickerBarModel> items = new ArrayList<>();
    private StickerClickListener clickListener;

    public void setClickListener(StickerClickListener listener) {
        clickListener = listener;
    }

    /** Replaces the shown items with a copy of the list. */
    public void setData(List<StickerBarModel> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = (int) (4 * parent.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ItemHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final StickerBarModel item = items.get(position);
        Glide.with(holder.imageView.getContext()).load(item.getImage()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onStickerClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ItemHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}

/*
 * A RecyclerView adapter base for sticker grids that builds one ImageView per item, sizes it and
 * leaves the image loading to bindItem in subclasses. A click plays an animation and then calls
 * onItemClick with the item captured at bind time. It tracks the time the first image became ready
 * and a status per item id; BaseStickerView.reset reads both, and refresh clears them. setItems
 * and refresh replace the list contents while holding the lock.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.SearchBaseView;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.ViewAnimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StickerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SearchBaseView.Refreshable {
    /**
     * The width of each item in pixels; layoutItem derives the height from it.
     */
    protected int itemSize = 120;
    private Drawable placeholder;
    private StickerClickListener<T> listener;
    private StickerView.StickerInfo stickerInfo;
    /**
     * Opaque white is the default tint used for the placeholder.
     */
    private int color = 0xFFFFFFFF;
    public long loadStartTime = 0;
    private final Object lock = new Object();
    /**
     * Maps an item id to its load status: 1 requested, 2 loaded, 3 failed.
     */
    private Map<String, Integer> loadResults = new HashMap<>();
    /**
     * Subclasses read this flag to skip image loads while the list scrolls;
     * BaseStickerView.onScrollStateChanged sets it.
     */
    public boolean idle = true;
    private List<T> items = new ArrayList<>();

    public void setItemSize(int size) {
        itemSize = size;
    }

    protected abstract void onItemClick(View view, StickerView.StickerInfo stickerInfo, T item, int position, StickerClickListener<T> listener);

    public void setStickerInfo(StickerView.StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
    }

    public void setListener(StickerClickListener<T> listener) {
        this.listener = listener;
    }

    protected void layoutItem(StickerViewHolder holder, int itemSize) {
        // The height is five sixths of the width. For example, a size of 120 gives 120 by 100, and
        // the int cast drops any fraction.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize,
                (int) (itemSize * 5f / 6));
        holder.imageView.setLayoutParams(params);
        // The 8dp padding is converted to pixels for the current screen density.
        int padding = DensityUtils.dpToPx(AppContext.get(), 8f);
        holder.imageView.setPadding(padding, padding, padding, padding);
    }

    protected abstract void bindItem(StickerViewHolder holder, StickerView.StickerInfo stickerInfo, Context context,
            T item, Drawable placeholder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StickerViewHolder sticker = (StickerViewHolder) holder;
        final T item = getItem(position);
        // A null item is left unbound and gets no click listener.
        if (item == null) {
            return;
        }
        Context context = sticker.imageView.getContext();
        layoutItem(sticker, itemSize);
        // The placeholder is built once, tinted with the current color, and reused for every bind
        // until refresh clears it. A new color from setColor only shows after that.
        if (placeholder == null) {
            placeholder = DrawableUtils.getDrawable(sticker.itemView.getContext(), R.drawable.keyboard_sticker_default, color);
        }
        bindItem(sticker, stickerInfo, context, item, placeholder, position);
        sticker.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ViewAnimUtils.playClickAnimation(view, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            // The position is read when the click animation ends, so it reflects
                            // any moves since the bind; the item itself is the one captured when
                            // the view was bound.
                            onItemClick(view, stickerInfo, item, sticker.getAdapterPosition(), listener);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });
    }

    /**
     * 获取ImageScaleType，如果需要对SticerView的图片scaleType处理，可以重载该方法
     *
     * @return ImageView.ScaleType
     */
    public ImageView.ScaleType getScaleType() {
        // Null keeps the ImageView's default scale type; onCreateViewHolder applies only a
        // non-null value.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        if (getScaleType() != null) {
            imageView.setScaleType(getScaleType());
        }
        return new StickerViewHolder(imageView);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow an item that moves.
        return position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycling clears any Glide load on the view before it is reused.
        if (holder instanceof StickerViewHolder) {
            ((StickerViewHolder) holder).recycle();
        }
    }

    /**
     * 获取Item的单击监听器
     */
    public interface StickerClickListener<T> {
        void onItemClick(String info, StickerView.StickerInfo stickerInfo, T stickerObject, int position);

    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public StickerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }

        public void recycle() {
            // Glide.with rejects an activity that has already been destroyed, so the load is
            // cleared only while the view's activity is alive.
            if (imageView != null && DeviceUtils.isActivityAlive(imageView.getContext())) {
                Glide.with(imageView.getContext()).clear(imageView);
            }
        }
    }

    @Override
    public void refresh() {
        synchronized (lock) {
            // Zeroing the start time lets markLoadStart record a fresh time. A fresh result map
            // drops the results of the previous load.
            loadStartTime = 0;
            loadResults = new HashMap<>();
            items.clear();
            notifyDataSetChanged();
            placeholder = null;
        }
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public void markLoadStart() {
        // Only the first call after a refresh stores a time; later calls keep it.
        if (loadStartTime == 0) {
            loadStartTime = SystemClock.elapsedRealtime();
        }
    }

    public Map<String, Integer> getLoadResults() {
        return loadResults;
    }

    public void putLoadResult(String res, int status) {
        // A status is recorded only while a map exists; a later put for the same id replaces the
        // earlier status.
        if (loadResults != null) {
            loadResults.put(res, status);
        }
    }

    public void setItems(List<T> items) {
        synchronized (lock) {
            // The items are copied into the adapter's own list, so later changes to the caller's
            // list do not show up here. The notify happens after the lock is released.
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setColor(int color) {
        this.color = color;
    }
}

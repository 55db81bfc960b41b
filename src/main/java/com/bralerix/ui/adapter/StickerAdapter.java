/*
 * Shows a reorderable list of stickers as cards and turns the drag library's callbacks into moves
 * on a StickerList. Each bind picks the card's icon and caption by channel type: type 5 reads the
 * icon and label of an installed app, and every other type loads sticker.icon with Glide. Taps and
 * long presses go to a StickerListener, which is also told about each move before the list is
 * reordered. The StickerList must be set with setStickerList before the RecyclerView asks for
 * counts or ids.
 */
package com.bralerix.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Sticker;
import com.bralerix.ui.adapter.holder.DraggableItemHolder;
import com.bralerix.util2.LayoutUtil;
import com.bralerix.widget.sticker.StickerList;

/**
 * Dragging only starts when the touch lands on a holder's drag handle (see onCheckCanStartDrag),
 * so touches elsewhere on the card stay ordinary clicks.
 */
public class StickerAdapter extends RecyclerView.Adapter<DraggableItemHolder> implements DraggableItemAdapter {

    /**
     * Every position given to these callbacks is the holder's layout position read when the event
     * happens, not the position it was bound at.
     */
    public interface StickerListener {
        void onStickerMoved(int from, int to);
        void onItemClick(View itemView, int position);
        boolean onItemLongClick(View itemView, int position);
        void onActionClick(View view, int position);
    }

    /**
     * Reordered in place by onMoveItem; getItemCount and getItemId read it directly, so it must be
     * non-null once the adapter is attached.
     */
    private StickerList stickers;
    private StickerListener listener;

    public StickerAdapter() {
        // Stable ids come from getItemId, which returns each sticker's id, so ids must be unique
        // within the list for moves and rebinds to match views correctly.
        setHasStableIds(true);
    }

    public DraggableItemHolder createStickerHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_sticker_list_item, parent, false);

        final DraggableItemHolder vh = new DraggableItemHolder(itemView);

        return vh;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Resets each part of the holder that a recycled view may still carry, fills the icon, caption
     * and title, then attaches the click handlers.
     */
    public void bindStickerHolder(final DraggableItemHolder holder, int position) {
        final Sticker sticker = stickers.getSticker(position);
        // Both visibilities are set on every bind, so a recycled holder always shows the handle
        // and never the delete button.
        holder.dragHandle.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.GONE);

        int textId;
        // Channel type 5: sticker app installed from Google Play
        if (sticker.channelType == 5) {
            textId = R.string.google_play;
            PackageManager pm = holder.iconImage.getContext().getPackageManager();
            // A load still running from an earlier bind of this holder must not land here.
            Glide.with(holder.iconImage.getContext()).clear(holder.iconImage);
            try {
                // jumpTarget is looked up as an installed package name. If the lookup fails, the
                // exception is logged, the icon view is reset to the placeholder and sticker.name
                // is not changed.
                ApplicationInfo appInfo = pm.getApplicationInfo(sticker.jumpTarget, 0);
                holder.iconImage.setImageDrawable(appInfo.loadIcon(pm));
                // The app label is written back into the Sticker itself, so the titleText line
                // below and any later reader of sticker.name see the label.
                sticker.name = pm.getApplicationLabel(appInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
                holder.iconImage.setImageResource(R.color.image_place_holder);
            }
        } else {
            textId = R.string.free;
            // Glide ties this request to the ImageView, so a newer load replaces an older one for
            // a recycled holder; DiskCacheStrategy.ALL caches both the source and the decoded
            // image.
            Glide.with(holder.iconImage.getContext())
                    .load(sticker.icon)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.color.image_place_holder)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .into(holder.iconImage);
        }
        holder.extraText.setText(holder.extraText
                .getContext().getResources().getString(textId));
        holder.titleText.setText(sticker.name);

        // Handlers are only attached when a listener is already set at bind time; a listener set
        // later takes effect for a holder only once it is bound again.
        if (listener != null) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reading the position at click time keeps it right after drags have moved
                    // this holder without rebinding it.
                    final int position = holder.getLayoutPosition();
                    listener.onActionClick(holder.itemView, position);
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.cardView, position);
                }
            });

            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int position = holder.getLayoutPosition();
                    return listener.onItemLongClick(holder.cardView, position);
                }
            });
        }
    }

    public void setStickerList(StickerList stickers) {
        this.stickers = stickers;
    }

    /**
     * Moves the touch point into the card's own coordinates, including its current translation
     * rounded to the nearest pixel, and tests it against the handle's bounds; for example rx 120,
     * left 100 and translationX 3.6 give 3.6 + 0.5 = 4.1, cut to 4, so x = 120 - 104 = 16.
     */
    public boolean isDragHandleHit(DraggableItemHolder viewHolder, int rx, int ry, int itemViewPosition) {
        View stickerView = viewHolder.cardView;
        View handleView = viewHolder.dragHandle;
        int x = rx - (stickerView.getLeft() + (int) (ViewCompat.getTranslationX(stickerView) + 0.5f));
        int y = ry - (stickerView.getTop() + (int) (ViewCompat.getTranslationY(stickerView) + 0.5f));
        return LayoutUtil.containsPoint(handleView, x, y);
    }

    public ItemDraggableRange getSwipeReaction(DraggableItemHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A drop back onto the starting slot changes nothing, so neither the listener nor the list
        // is touched.
        if (fromPosition == toPosition) {
            return;
        }

        // The listener runs before the list is reordered, so it still sees the old order at both
        // positions.
        if (listener != null) {
            listener.onStickerMoved(fromPosition, toPosition);
        }

        stickers.moveSticker(fromPosition, toPosition);
        // The data is moved before notifyItemMoved so that the RecyclerView finds the new order
        // when it rebinds.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int itemPosition, int x, int y) {
        // The library hands over a generic ViewHolder; every holder this adapter creates is a
        // DraggableItemHolder, so the cast holds.
        return isDragHandleHit((DraggableItemHolder) holder, x, y, itemPosition);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // getSwipeReaction returns null for every holder, and that value is passed to the library
        // as the draggable range.
        return getSwipeReaction((DraggableItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return stickers.getCount();
    }

    @Override
    public long getItemId(int position) {
        return stickers.getSticker(position).id;
    }

    @Override
    public void onBindViewHolder(DraggableItemHolder holder, int position) {
        bindStickerHolder(holder, position);
    }

    @Override
    public DraggableItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }
}

/*
 * Shows online emojis in a grid with at most one native ad slot spliced in, which BaseAdAdapter
 * fills. setEmojis decides whether the slot is inserted and where. The item count, view type and
 * bind methods all shift positions around the slot so data indexes stay aligned, and enableAds
 * redraws only the ad row.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.EmojiItemListener;
import com.bralerix.ui.EmojiTracker;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.EmojiGridHolder;

import java.util.ArrayList;
import java.util.List;

public class EmojiOnlineAdapter extends BaseAdAdapter {

    private final Object lock = new Object();
    private EmojiItemListener listener;
    /**
     * Only setEmojis sets this and nothing here clears it, so once inserted the slot stays for
     * later lists too.
     */
    private boolean adInserted = false;
    /**
     * Adapter position of the ad row; it is used only while adInserted is true.
     */
    private int adPosition = 2;
    private int adInterval;

    private List<Emoji> emojis = new ArrayList<>();

    public EmojiOnlineAdapter(Context context, int adInterval) {
        super(context);
        this.adInterval = adInterval;
    }

    @Override
    public int getContentItemViewType(int position) {
        if (adInserted && position == adPosition) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.emoji_online_item, parent, false);
            viewHolder = new EmojiGridHolder(view);
        } else if (viewType == 1) {
            viewHolder = AdViewHolder.createNormalAd(inflater, parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || emojis == null) {
            return;
        }
        if (holder instanceof EmojiGridHolder) {
            // Rows after the ad sit one ahead of their data index. For example, with adPosition 2,
            // position 3 reads emojis[2], while positions 0 and 1 read directly.
            if (adInserted && position >= adPosition) {
                position --;
            }
            final Emoji emoji = emojis.get(position);
            final EmojiGridHolder gridHolder = (EmojiGridHolder)holder;
            gridHolder.bindEmoji(emoji);
            if (listener != null) {
                // The click handlers capture the data index, not the adapter position.
                final int itemPosition = position;
                gridHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionClick(gridHolder.actionButton, itemPosition);
                    }
                });
                gridHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(gridHolder.itemContainer, itemPosition);
                    }
                });
            }
            // Each bind of a non-null emoji passes its key and 2 to EmojiTracker, so a row is
            // tracked again every time it is rebound.
            if (emoji != null) {
                EmojiTracker.track(emoji.key, 2);
            }
        } else if (holder instanceof AdViewHolder) {
            // Ad rows go through the base binding with this adapter's unit id and the ad's adapter
            // position.
            bindAdItem((AdViewHolder) holder, getAdUnitId(), position);
        }
    }

    @Override
    public int getContentItemCount() {
        // The ad slot adds one row; for example, 10 emojis with the slot inserted gives 11.
        int itemCount = emojis == null? 0 : emojis.size();
        if (adInserted) {
            itemCount += 1;
        }
        return itemCount;
    }

    /**
     * item的点击事件
     * @param listener 事件监听
     */
    public void setListener(EmojiItemListener listener) {
        this.listener = listener;
    }

    public void setEmojis(List<Emoji> emojis) {
        synchronized (lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            // The slot is inserted only when AdManager is initialized and both shouldShowAds and
            // isBlockAppFeedAd return false.
            if (!AdManager.getInstance().shouldShowAds() && !AdManager.isBlockAppFeedAd() && AdManager.getInstance().isInitialized()) {
                // 插入广告位，位置不超过数据条数
                adInserted = true;
                adPosition = adInterval;
                // For example, adInterval 6 with 4 emojis puts the ad at position 4, the last row;
                // with 10 emojis it stays at 6.
                if (this.emojis.size() < adPosition) {
                    adPosition = this.emojis.size();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void enableAds() {
        // Overrides the base so it redraws adPosition rather than the last bound position.
        adEnabled = true;
        notifyAdChanged();
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    @Override
    protected String getPlacementKey() {
        return "emoji_online";
    }

    private void notifyAdChanged() {
        // Skips the redraw when no slot was inserted.
        if (adInserted && adPosition < getContentItemCount()) {
            notifyItemChanged(adPosition);
        }
    }
}

/*
 * Shows a local emoji list, binding each Emoji to an EmojiHolder and forwarding row and
 * action-button taps to an EmojiLocalClickListener. The layout is picked by emoji type. A
 * click-disabled flag both styles the rows at bind time and blocks row taps.
 */
package com.bralerix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.adapter.holder.EmojiHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EmojiLocalAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    private final Object lock = new Object();
    private EmojiLocalClickListener listener;
    private boolean clickDisabled = false;

    private List<Emoji> emojis = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Emojis of type 3 get view type 0; all others get 1, which sets the image ratio to 1.3.
        return emojis.get(position).type == 3 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.emoji_local_item, parent, false);
        final EmojiHolder emojiHolder = new EmojiHolder(view);
        if (viewType == 1) {
            emojiHolder.imageView.setRatio(1.3f);
        }
        return emojiHolder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list bind nothing.
        if (emojis == null || position >= emojis.size()) {
            return;
        }
        final Emoji emoji = emojis.get(position);
        final EmojiHolder emojiHolder = (EmojiHolder) holder;
        emojiHolder.bindEmoji(emoji, clickDisabled);
        if (listener != null) {
            // Handlers are attached only if a listener is set at bind time. They read the holder's
            // layout position at tap time, so a row that moved reports its current index.
            emojiHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps are dropped while clicks are disabled, but the action button is not
                    // gated. After a row tap the whole list is redrawn so any changes the listener
                    // made show up.
                    if (clickDisabled) {
                        return;
                    }
                    int pos = emojiHolder.getLayoutPosition();
                    listener.onItemClick(emojiHolder, pos);
                    notifyDataSetChanged();
                }
            });
            emojiHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = emojiHolder.getLayoutPosition();
                    listener.onActionClick(emojiHolder, pos);
                }
            });
        }
    }

    @Override
    public int getContentItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    public void setListener(EmojiLocalClickListener listener) {
        this.listener = listener;
    }

    public interface EmojiLocalClickListener {
        void onItemClick(EmojiHolder holder, int position);
        void onActionClick(EmojiHolder holder, int position);
    }

    /**
     * Copies the given items into the adapter's own list under the lock and redraws; a null
     * argument throws from addAll.
     */
    public void setEmojis(List<Emoji> emojis) {
        synchronized (lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            notifyDataSetChanged();
        }
    }


    public void setClickDisabled(boolean clickDisabled) {
        // Doesn't notify: rows already bound keep the style from their last bind until they are
        // rebound, though row taps check the new value at once.
        this.clickDisabled = clickDisabled;
    }
}

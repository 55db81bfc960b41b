/*
 * Lists recommendations under a single title row. Adapter position 0 is a placeholder title, and
 * every later position shows recommends[position - 1]. Taps on a card or its optional action
 * button go to a RecommendClickListener, along with the recommendation and its adapter position.
 * addRecommends appends to the list and redraws it.
 */
package com.bralerix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Recommend;
import com.bralerix.ui.adapter.holder.PlaceholderHolder;
import com.bralerix.ui.adapter.holder.RecommendHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecommendAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    protected final Object lock = new Object();
    protected RecommendClickListener listener;
    protected List<Recommend> recommends = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the title; every other position uses the recommendation
        // layout.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View titleView = inflater.inflate(R.layout.launcher_title_item, parent, false);
                viewHolder = new PlaceholderHolder(titleView);
                break;
            case 1:
                View itemView = inflater.inflate(R.layout.launcher_online_item, parent, false);
                viewHolder = new RecommendHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The title row has nothing to bind.
        if (holder == null || holder instanceof PlaceholderHolder) {
            return;
        }
        // Shifts past the title row; for example, position 3 shows recommends[2].
        final Recommend recommend = recommends.get(position - 1);
        final RecommendHolder recommendHolder = (RecommendHolder) holder;
        recommendHolder.bindRecommend(recommend);
        // The listener is read at tap time, so one set after binding still receives taps. The
        // position passed is the adapter position from bind time, title row included.
        recommendHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecommendClick(view, recommend, position);
                }
            }
        });
        // Only layouts that include an action button get this handler.
        if (recommendHolder.actionButton != null) {
            recommendHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRecommendButtonClick(view, recommend, position);
                    }
                }
            });
        }
    }

    @Override
    public int getContentItemCount() {
        // Always counts the title row, so an empty list still yields 1.
        return recommends == null? 1 : recommends.size() + 1;
    }

    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the existing list rather than replacing it; a null collection changes nothing.
     */
    public void addRecommends(Collection<Recommend> recommends) {
        if (recommends == null) {
            return;
        }
        synchronized (lock) {
            this.recommends.addAll(recommends);
            notifyDataSetChanged();
        }
    }

    public interface RecommendClickListener {
        void onRecommendClick(View v, Recommend recommend, int position);
        void onRecommendButtonClick(View v, Recommend recommend, int position);
    }
}

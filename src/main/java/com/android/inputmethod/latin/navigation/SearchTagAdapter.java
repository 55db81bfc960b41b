/*
 * Shows one tag per Goods group and tracks which one is selected. Tapping a tag, or calling
 * selectTag, re-renders the old and new rows. It then passes that group's products, the original
 * query and the group's comma-joined query tags to NavigationSuggestionsView.saveProducts.
 * setGoods replaces the groups and keeps the previous selection when the given index is out of
 * range.
 */
package com.android.inputmethod.latin.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.amazon.SearchDataWithTag;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter {
    private List<SearchDataWithTag.Goods> goods = new ArrayList<>();

    private int selectedIndex = 0;

    private NavigationSuggestionsView listener;

    private String query = "";

    /**
     * Each tag is followed by a comma, the last one included: ["a","b"] gives "a,b,". A null or
     * empty list gives "".
     */
    public static String joinTags(List<String> tags) {
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i)).append(",");
            }
            return sb.toString();
        }
        return "";
    }

    public SearchTagAdapter(NavigationSuggestionsView listener) {
        this.listener = listener;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            // The text view id comes from a different R class than the one used for the item
            // layout.
            this.tagText = (TextView) itemView.findViewById(com.drarino.appkit.R.id.text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * Both the new and the old index are notified so both rows rebind their selected state.
     * position must be a valid index into goods, because goods.get has no bounds check here.
     */
    public void selectTag(int position) {
        int olderSelectedIndex = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(olderSelectedIndex);
        SearchDataWithTag.Goods good = goods.get(selectedIndex);
        listener.saveProducts(good.products, query, joinTags(good.query));
    }

    public void bindTag(final TagViewHolder holder, final int position) {
        SearchDataWithTag.Goods good = goods.get(position);
        holder.tagText.setSelected(true);
        // A null or empty group shows blank text.
        holder.tagText.setText(good != null && !good.isEmpty() ? goods.get(position).tag : "");
        // This call sets the final selected state, which is needed because recycled holders keep
        // the previous state.
        holder.tagText.setSelected(position == selectedIndex);
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is no longer bound to an item, so the tap is
                // dropped; the live adapter position is used rather than the position captured at
                // bind time.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                selectTag(holder.getAdapterPosition());
                EventTracker.EventExtras extra = EventTracker.newExtra();
                NavigationState.appendCommonExtras(extra);
                extra.put("tag_name", goods.get(holder.getAdapterPosition()).tag);
                TraceLogger.logEvent(AppContext.getContext(), "keyboard_browser_search", "click_tag", "item", extra);
            }
        });
    }

    public void setGoods(List<SearchDataWithTag.Goods> goods, int selectedIndex, String query) {
        this.goods.clear();
        this.goods.addAll(goods);
        this.query = query;
        // An out-of-range index leaves selectedIndex unchanged: with 3 groups, passing 5 or -1
        // keeps the earlier selection.
        if (selectedIndex >= 0 && selectedIndex < this.goods.size()) {
            this.selectedIndex = selectedIndex;
        }
        // Rebinds every row, since both the groups and possibly the selection changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }
}

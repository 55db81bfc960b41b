/*
 * Shows a list of plain strings in a RecyclerView, one RightTextViewHolder per row. setItems
 * copies the strings under a lock and refreshes all rows. onCreateViewHolder chooses between two
 * row layouts by useNewStyle; with the flag false, as it starts, item_vip_square_rights is
 * inflated.
 */
package com.bralerix.vip.rights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.vip.rights.text.RightTextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RightTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Object lock = new Object();
    private List<String> items = new ArrayList<>();
    private boolean useNewStyle = false;

    /**
     * The caller's list is copied, not kept, so editing it later does not change the rows until
     * setItems is called again.
     */
    public void setItems(final List<String> items) {
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RightTextViewHolder) holder).setText(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = useNewStyle ? R.layout.item_vip_square_new_rights : R.layout.item_vip_square_rights;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RightTextViewHolder(view);
    }
}

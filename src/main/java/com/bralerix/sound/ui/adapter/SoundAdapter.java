/*
 * Shows the keyboard sound choices in a grid and locks a tail share of them behind a purchase when
 * remote config asks for it. The constructor reads the lock percentage once. setSounds copies a
 * new list in and works out where the locked tail starts. onBindViewHolder uses that boundary, the
 * edit flag and the selected sound to style each cell and pick its click route. Clicks go out
 * through ClickListener, while setSelectedSound and setEditMode only store state, so the caller
 * must notify the adapter afterwards to redraw.
 */
package com.bralerix.sound.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.ui.adapter.holder.SoundViewHolder;
import com.bralerix.util.RtlUtils;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    /**
     * Guards setSounds so that clearing, refilling and recomputing freeCount happen as one step.
     */
    private final Object lock = new Object();
    private ClickListener listener;
    private List<Sound> sounds;
    private Sound selectedSound;
    /**
     * Share of the list, in percent, to lock; 0 when the config value does not parse as an
     * integer.
     */
    private int lockPercent;
    /**
     * First locked position, or -1 when locking is off; it stays at its default 0 until
     * updateFreeCount first computes a value.
     */
    private int freeCount;
    private boolean editMode;
    private boolean vipEnabled;

    public SoundAdapter(boolean vipEnabled) {
        editMode = false;
        this.vipEnabled = vipEnabled;
        sounds = new ArrayList<>();
        String percent = RemoteConfig.getInstance().getString("sound_lock_percent", "0");
        try {
            lockPercent = Integer.parseInt(percent);
        } catch (Exception e) {
            lockPercent = 0;
            e.printStackTrace();
        }
        // A percentage of zero or below turns locking off for good, since updateFreeCount then
        // returns early and freeCount stays -1.
        if (lockPercent <= 0) {
            freeCount = -1;
        }
    }

    // Items from freeCount on are locked; the first three always stay free.
    private void updateFreeCount() {
        if (lockPercent <= 0) return;
        if (sounds == null) return;
        int size = sounds.size();
        // With three or fewer items, freeCount is left as it was.
        if (size <= 3) return;
        // Only items past the first three count toward the percentage, and the locked count rounds
        // up. Example: 13 sounds at 50% gives (13-3)*0.5=5, so freeCount=8 and positions 8 to 12
        // are locked; the max keeps the boundary at 3 or more even for percentages above 100.
        float res = (size - 3) * (lockPercent / 100.0f);
        freeCount = Math.max(3, size - (int) Math.ceil(res));
    }

    @Override
    public int getItemCount() {
        return sounds == null ? 0 : sounds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.sound_local_item, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        if (sounds != null && position < sounds.size()) {
            final Sound sound = sounds.get(position);
            final SoundViewHolder holder = (SoundViewHolder) genericHolder;
            holder.bind(sound);
            // Only installed sound packs (type 3) get a delete button in edit mode, and their
            // selection marks are hidden meanwhile.
            if (editMode && sound.type == 3) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);
                holder.selectedBgIcon.setVisibility(View.GONE);
                holder.nameBg.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedBgIcon.setVisibility(View.VISIBLE);
                holder.nameBg.setVisibility(View.GONE);
            }
            boolean isVipLimitUsed = false;
            // The lock marker is drawn on every locked cell: a direction-aware slice image when
            // vipEnabled, a badge otherwise. The VIP click route applies only when the purchase
            // check has not passed.
            if (freeCount != -1 && position >= freeCount) {
                isVipLimitUsed = !AdManager.getInstance().isPurchaseCheckPassed();
                if (vipEnabled) {
                    int resource = R.drawable.ic_vip_theme_slice;
                    if (RtlUtils.isRtl(holder.itemView.getContext())) {
                        resource = R.drawable.ic_vip_theme_slice_rtl;
                    }
                    holder.setPreviewResource(resource);
                } else {
                    holder.setVipVisible(true);
                }
            } else if (freeCount != -1) {
                if (vipEnabled) {
                    holder.setPreviewResource(0);
                } else {
                    holder.setVipVisible(false);
                }
            }
            boolean isSelected = false;
            if (selectedSound != null && sound.equals(selectedSound)) {
                holder.selectedOverlay.setVisibility(View.VISIBLE);
                isSelected = true;
            } else {
                holder.selectedOverlay.setVisibility(View.GONE);
            }

            if (listener != null) {
                if (isVipLimitUsed || isSelected) {
                    // The selected cell gets no click handler, so tapping it again does nothing; a
                    // locked cell without a passed purchase check routes to onVipClick.
                    holder.itemView.setOnClickListener(isSelected ? null : v -> {
                        if (editMode) return;
                        // The position is read at click time rather than captured during the bind,
                        // since the holder may have moved since then.
                        int itemPosition = holder.getLayoutPosition();
                        listener.onVipClick(holder, itemPosition);
                    });
                } else {
                    holder.itemView.setOnClickListener(v -> {
                        if (editMode) return;
                        int itemPosition = holder.getLayoutPosition();
                        listener.onApplyClick(holder, itemPosition);
                        // Redraws every cell so the selection overlay follows the listener's new
                        // choice.
                        notifyDataSetChanged();
                    });
                }
                // Attached on every bind, but the button is only visible for installed packs in
                // edit mode.
                holder.deleteButton.setOnClickListener(v -> {
                    int itemPosition = holder.getLayoutPosition();
                    listener.onDeleteClick(holder, itemPosition);
                });
            }
        }
    }

    public void setSelectedSound(Sound selectedSound) {
        this.selectedSound = selectedSound;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setSounds(List<Sound> sounds) {
        synchronized (lock) {
            this.sounds.clear();
            this.sounds.addAll(sounds);
            updateFreeCount();
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Callbacks receive the clicked holder and its current layout position; positions index the
     * list given to setSounds.
     */
    public interface ClickListener {
        void onDeleteClick(SoundViewHolder holder, int position);

        void onApplyClick(SoundViewHolder holder, int position);

        void onVipClick(SoundViewHolder holder, int position);
    }
}

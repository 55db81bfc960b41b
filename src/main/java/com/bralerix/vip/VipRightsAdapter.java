/*
 * Feeds a RecyclerView with VipPurchaseResult entries, each shown as an icon and a name inflated
 * from layout_vip_two_right. setItems swaps in a fresh copy of the entries together with a mode.
 * Every bind reads that mode to pick the icon tint and background, so a new mode only shows on
 * screen through the full refresh that setItems triggers. An entry whose isAcknowledged is false
 * gets the disable tint and disable text color, whatever the mode.
 */
package com.bralerix.vip;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Vip每个权益的适配器
 *
 */
public class VipRightsAdapter extends RecyclerView.Adapter {

    private final Object lock = new Object();
    private List<VipPurchaseResult> items = new ArrayList<>();
    /**
     * Style selector read in bind: 0 and 1 each pick their own tint and background, and any other
     * value falls to the svip resources.
     */
    private int mode = 0;

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's collection,
     * so later edits to that collection are not seen. notifyDataSetChanged makes every visible row
     * rebind with the new mode.
     */
    public void setItems(final Collection<VipPurchaseResult> items, int mode) {
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(items);
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RightViewHolder.
        RightViewHolder rVH = (RightViewHolder) holder;
        rVH.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_vip_two_right, parent, false);
        return new RightViewHolder(view);
    }

    class RightViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameView;

        public RightViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.drarino.appkit.R.id.right_icon);
            nameView = itemView.findViewById(R.id.right_name);
        }

        public void bind(VipPurchaseResult result) {
            // A null entry returns early, so a recycled holder keeps the icon, tint and text of
            // whatever it showed before.
            if (result == null) {
                return;
            }

            // Ready entries load their icon through Glide from getDetail, showing image_default_bg
            // while loading and on failure. Other entries use getResponseCode directly as a
            // drawable resource id.
            if (result.isReady()) {
                Glide.with(itemView)
                        .load(result.getDetail())
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .placeholder(R.drawable.image_default_bg)
                                .error(R.drawable.image_default_bg))
                        .into(icon);
            } else {
                icon.setImageResource(result.getResponseCode());
            }

            icon.setEnabled(result.isAcknowledged());
            Resources res = icon.getResources();
            int bgResId;
            int imgFilterResId;
            switch (mode) {
                case 0:
                    imgFilterResId = R.color.vip_right_img_vip_enable;
                    bgResId = R.drawable.vip_right_vip_bg;
                    break;
                case 1:
                    imgFilterResId = R.color.vip_right_img_unlimited_enable;
                    bgResId = R.drawable.vip_right_unlimited_bg;
                    break;
                default:
                    imgFilterResId = R.color.vip_right_img_svip_enable;
                    bgResId = R.drawable.vip_right_svip_bg;
                    break;
            }
            // Unacknowledged entries keep the mode's background but lose its tint; for example,
            // mode 1 with isAcknowledged false gives vip_right_unlimited_bg with
            // vip_right_img_disable as the tint.
            if (!result.isAcknowledged()) {
                imgFilterResId = R.color.vip_right_img_disable;
            }

            // MULTIPLY scales each icon pixel by the tint color, so white areas take the tint's
            // color and transparent areas stay transparent.
            icon.setColorFilter(res.getColor(imgFilterResId), PorterDuff.Mode.MULTIPLY);
            icon.setBackgroundResource(bgResId);

            nameView.setTextColor(res.getColor(result.isAcknowledged() ? R.color.vip_right_text_enable : R.color.vip_right_text_disable));
            nameView.setText(result.getMessage());
        }
    }
}

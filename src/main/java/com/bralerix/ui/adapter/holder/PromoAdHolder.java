/*
 * Looks up the item image and ad badge views of a promoted row. It extends the advrecyclerview
 * expandable view holder and binds nothing itself.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;

public class PromoAdHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public ImageView itemImage;
    public ImageView adBadge;

    public PromoAdHolder(View itemView) {
        super(itemView);
        itemImage = itemView.findViewById(R.id.pa_item_image);
        adBadge = itemView.findViewById(R.id.pa_item_ad);
    }
}

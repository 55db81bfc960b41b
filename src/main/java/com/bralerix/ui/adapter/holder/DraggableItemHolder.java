/*
 * Holds the views of one draggable list row: the constructor looks up the card, icon, action and
 * delete buttons, title, extra text and drag handle in the inflated row, and exposes them as
 * public fields for the adapter to bind.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.mittit.coolkeyboard.emoji.R;

public class DraggableItemHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
    public CardView cardView;
    public AppCompatImageView iconImage;
    public AppCompatImageButton actionButton;
    public AppCompatImageButton deleteButton;
    public AppCompatTextView titleText;
    public TextView extraText;
    public View dragHandle;

    public DraggableItemHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        iconImage = itemView.findViewById(R.id.image_icon);
        actionButton = itemView.findViewById(R.id.item_action);
        deleteButton = itemView.findViewById(R.id.sticker_delete);
        titleText = itemView.findViewById(R.id.text_title);
        dragHandle = itemView.findViewById(R.id.drag_handle);
        extraText = itemView.findViewById(R.id.text_extra);

        // Every new holder starts with the drag handle shown and the delete button removed from
        // layout, so an adapter that wants another state must set it while binding.
        dragHandle.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }
}

/*
 * Shows one entry as a horizontal card with an icon, a title and an action button, all taken from
 * the entry's first item. A card tap reports an item click tagged "card" through the inherited
 * notifier. A tap on the action button goes to the ActionListener given to setListener.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public class LinearItemHolder extends BaseEntryHolder {

    public CardView cardView;
    public AppCompatImageView iconView;
    public AppCompatTextView titleText;
    public AppCompatImageButton actionButton;
    private ActionListener listener2;

    public LinearItemHolder(View itemView) {
        super(itemView);
        // The inflated root must be a CardView, since the holder casts itemView directly.
        cardView = (CardView) itemView;
        iconView = itemView.findViewById(R.id.image_icon);
        actionButton = itemView.findViewById(R.id.item_action);
        titleText = itemView.findViewById(R.id.text_title);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_linear, parent, false);
    }

    public static LinearItemHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        return new LinearItemHolder(view);
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // Only the first item is used, and the entry's other items are ignored.
        final Item item = entry.getItems().get(0);
        titleText.setText(item.name);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });
        Glide.with(iconView.getContext()).load(item.image)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(R.color.image_place_holder))
                .into(iconView);
        // This replaces the card listener set above with an identical one, so a card tap is
        // reported once.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });
        // The listener has to be set before the button is tapped, because the handler calls it
        // without a null check.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener2.onAction(v, item);
            }
        });
    }

    /**
     * A later call replaces the earlier listener. The new listener also applies to binds already
     * done, because the click handler reads the field when the button is tapped.
     */
    public void setListener(ActionListener actionListener) {
        listener2 = actionListener;
    }

    public interface ActionListener {
        void onAction(View v, Item item);
    }
}

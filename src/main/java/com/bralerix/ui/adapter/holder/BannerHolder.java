/*
 * Displays a single banner image for a layout entry. create inflates the banner layout and wraps
 * it in a holder. bind loads the entry's first item image with Glide and sets up two click paths.
 * A tap on the image reports an item click tagged "banner", and a tap elsewhere on the card
 * reports a click on the whole entry; both go through the inherited notify methods.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public class BannerHolder extends BaseEntryHolder {

    CardView cardView;
    AppCompatImageView imageView;

    public BannerHolder(View itemView) {
        super(itemView);
        // The inflated root is itself the card, so the layout's top-level view must be a CardView
        // or this cast fails.
        cardView = (CardView) itemView;
        imageView = itemView.findViewById(R.id.image_view);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_banner, parent, false);
    }

    public static BannerHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        BannerHolder holder = new BannerHolder(view);
        return holder;
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // Only the first item is shown, and an entry with no items makes get(0) throw.
        final Item item = entry.getItems().get(0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "banner");
            }
        });
        Glide.with(itemView.getContext()).load(item.image)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                )
                .into(imageView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyEntryClick(v, entry);
            }
        });
    }

}

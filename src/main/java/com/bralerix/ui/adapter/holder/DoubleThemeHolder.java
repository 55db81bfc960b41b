/*
 * Shows one or two theme cards side by side for a layout entry. bind fills the left view from the
 * first item and the right view from the second. Each tap is reported as an item click tagged
 * "card" through the inherited notifier.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.SingleThemeView;

public class DoubleThemeHolder extends BaseEntryHolder {

    SingleThemeView leftItem;
    SingleThemeView rightItem;

    public DoubleThemeHolder(View itemView) {
        super(itemView);
        leftItem = itemView.findViewById(R.id.left_item);
        rightItem = itemView.findViewById(R.id.right_item);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_double, parent, false);
    }

    public static DoubleThemeHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        DoubleThemeHolder holder = new DoubleThemeHolder(view);
        return holder;
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // A null entry leaves the views showing whatever they were last bound to.
        if (entry == null) {
            return;
        }
        final Item item = entry.getItems().get(0);
        leftItem.setTitle(item.name);
        leftItem.setImage(item.image);
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });

        // With a single item the right slot is made INVISIBLE rather than GONE, so it keeps its
        // space and the left card keeps its width. The VISIBLE branch is needed because a recycled
        // holder may have hidden the right slot earlier; for example, a two-item entry bound after
        // a one-item entry must show it again.
        if (entry.getItems().size() < 2) {
            rightItem.setVisibility(View.INVISIBLE);
        } else {
            rightItem.setVisibility(View.VISIBLE);
            final Item item2 = entry.getItems().get(1);
            rightItem.setTitle(item2.name);
            rightItem.setImage(item2.image);
            rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(v, entry, item2, "card");
                }
            });
        }
    }

}

/*
 * Shows one theme card for an entry, bound from its first item: a title, an image, and a badge
 * that LayoutEntryBuilder picks from the entry's preview hint. create records the view type, and
 * view type 18 also shows the item name as centred text. A card tap goes to the inherited
 * notifyItemClick tagged "card", and an action tap goes to the optional ActionListener.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.util.LayoutEntryBuilder;
import com.bralerix.widget.SingleThemeView;

public class SingleThemeHolder extends BaseEntryHolder {

    SingleThemeView themeView;
    private ActionListener listener3;
    private int viewType;

    public SingleThemeHolder(View itemView) {
        super(itemView);
        // The inflated root is itself the SingleThemeView.
        themeView = (SingleThemeView) itemView;
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_single, parent, false);
    }

    public static SingleThemeHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        SingleThemeHolder holder = new SingleThemeHolder(view);
        // Only create sets viewType. A holder built with the constructor keeps 0 and never shows
        // the centred text.
        holder.viewType = viewType;
        return holder;
    }

    public void setRatio(float ratio) {
        if (themeView != null) {
            themeView.setRatio(ratio);
        }
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        if (entry == null) {
            return;
        }
        final Item item = entry.getItems().get(0);
        themeView.setTitle(item.name);
        if (viewType == 18) {
            themeView.setCenterText(item.name);
            themeView.showCenterText();
        }
        themeView.setPreviewHintImageRes(LayoutEntryBuilder.getBadgeResId(entry.getPreviewHint()));
        themeView.setImage(item.image);
        themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, item, "card");
            }
        });
        themeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, action taps do nothing.
                if (listener3 != null) {
                    listener3.onAction(v, item);
                }
            }
        });
    }

    /**
     * The listener is read at tap time, so it may be set before or after bind.
     */
    public void setListener(ActionListener actionListener) {
        listener3 = actionListener;
    }

    public interface ActionListener {
        void onAction(View v, Item item);
    }
}

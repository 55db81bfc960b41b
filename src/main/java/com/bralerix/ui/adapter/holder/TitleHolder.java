/*
 * Shows a section title for an entry, plus a "more" button that reports an entry click through the
 * inherited notifier when the entry has a URL.
 */
package com.bralerix.ui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.LayoutItemEntry;

public class TitleHolder extends BaseEntryHolder {

    AppCompatTextView titleText;
    View moreButton;

    public TitleHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.text_title);
        moreButton = itemView.findViewById(R.id.action_more);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_title, parent, false);
    }

    public static TitleHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflateView(inflater, parent, viewType);
        TitleHolder holder = new TitleHolder(view);
        return holder;
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        if (entry == null) {
            return;
        }
        titleText.setText(entry.getTitle());
        // With an empty or null URL the button is INVISIBLE and keeps its space, so the title
        // layout does not shift. Its old listener stays attached but cannot fire while the button
        // is invisible.
        if (TextUtils.isEmpty(entry.getUrl())) {
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            // VISIBLE must be set again because a recycled holder may have hidden the button.
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyEntryClick(v, entry);
                }
            });
        }
    }
}

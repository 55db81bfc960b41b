/*
 * Shows each GIF tag as an uppercase text tab in a horizontal indicator list, built on the base
 * adapter's selection logic. The base adapter picks bindSelected or bindUnselected for each
 * position. Both look up the tag by position and apply text, size and colour through bindTag. Each
 * then sets the opacity and underline visibility that mark whether the tab is selected.
 */
package com.bralerix.widget.viewpagerindicator;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.keyboard.gif.GifTag;

public class GifTagIndicatorAdapter extends IndicatorAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same text holder, because createHolder does not read viewType.
        return createHolder(parent, viewType);
    }

    public IndicatorViewHolder createHolder(ViewGroup parent, int viewType) {
        return TextIndicatorHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindUnselected(IndicatorViewHolder indicatorViewHolder, int position) {
        // An out-of-range position gives null, and the holder is then left untouched, keeping
        // whatever an earlier bind put on it.
        final GifTag tag = getTag(position);
        if (tag == null) {
            return;
        }

        final TextIndicatorHolder holder = (TextIndicatorHolder) indicatorViewHolder;
        holder.line.setVisibility(View.INVISIBLE);
        bindTag(holder, tag);

        // Unselected tabs are drawn at 40% opacity on a transparent background. bindSelected
        // restores full opacity, so between them the two binds fully reset a recycled holder's
        // alpha.
        holder.title.setAlpha(0.4f);
        holder.title.setBackgroundColor(ContextCompat.getColor(holder.title.getContext(), R.color.transparent));
    }

    @Override
    protected void bindSelected(IndicatorViewHolder indicatorViewHolder, int position) {
        GifTag tag = getTag(position);
        if (tag == null) {
            return;
        }

        TextIndicatorHolder holder = (TextIndicatorHolder) indicatorViewHolder;
        bindTag(holder, tag);
        holder.title.setAlpha(1f);
        holder.line.setVisibility(View.VISIBLE);

    }

    private void bindTag(final TextIndicatorHolder holder, final GifTag tag) {
        if (tag == null || TextUtils.isEmpty(tag.key)) {
            return;
        }
        // A textSize of zero or less, including the default -1, keeps the size set by the layout.
        if (textSize > 0) {
            holder.title.setTextSize(textSize);
        }
        holder.title.setText(tag.key.toUpperCase());
        // color defaults to -1, which as an ARGB int is opaque white, until setColor is called.
        holder.title.setTextColor(color);
        holder.line.setBackgroundColor(color);
    }

    @Override
    protected void onPositionSelected(int position) {

    }

    @Override
    public IndicatorItem getItem(int position) {
        return getTag(position);
    }

    public GifTag getTag(int position) {
        // The range check lets callers receive null instead of an IndexOutOfBoundsException.
        if (position >= 0 && position < getItemCount()) {
            return (GifTag) items.get(position);
        }
        return null;
    }
}

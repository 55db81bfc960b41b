/*
 * Shows sticker groups as indicator tabs that display either uppercase text or an icon, using the
 * image holder layout. Each bind first resizes the tab and its underline through bindLayout, then
 * fills the content through bindSticker. bindSticker shows text, a tinted recent icon, an icon
 * drawable taken from another installed package, or an icon loaded by Glide from the group's icon
 * value. The selected bind then swaps in the active recent icon and sets full opacity. setColor
 * rebuilds the tinted placeholder shown while icons load or fail, and setItemsWithHighlight
 * supplies the groups that get a dot.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontManager;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util.resource.ResourceStreamLoader;

import java.util.List;

public class StickerIndicatorAdapter extends IndicatorAdapter {
    /**
     * Tinted loading drawable; it stays null until setColor runs.
     */
    private Drawable placeholder;
    /**
     * Groups that show a dot. They are matched with contains, so a match depends on StickerGroup's
     * equals.
     */
    private List<StickerView.StickerGroup> highlightedItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public IndicatorViewHolder createHolder(ViewGroup parent, int viewType) {
        return ImageIndicatorHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindUnselected(IndicatorViewHolder indicatorViewHolder, int position) {
        StickerView.StickerGroup sticker = getStickerGroup(position);
        if (sticker == null) {
            return;
        }
        bindLayout(indicatorViewHolder, sticker);
        ImageIndicatorHolder holder = (ImageIndicatorHolder) indicatorViewHolder;
        bindSticker(holder, sticker);
        // The underline is hidden after bindSticker, because bindSticker makes it visible for text
        // tabs.
        holder.line.setVisibility(View.INVISIBLE);
    }

    private void bindLayout(IndicatorViewHolder indicatorViewHolder, StickerView.StickerGroup sticker) {
        // update layout
        ViewGroup.LayoutParams params = indicatorViewHolder.itemView.getLayoutParams();
        // Text tabs size to their title, while icon tabs get a fixed 44dp width, for example 132
        // px at a density of 3.
        params.width = sticker.isText ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtils.dpToPx(indicatorViewHolder.itemView.getContext(), 44.0f);
        indicatorViewHolder.itemView.setLayoutParams(params);

        // update indicator line
        params = indicatorViewHolder.itemView.findViewById(R.id.indicator_line).getLayoutParams();
        // Text tabs align the underline to the title's left and right edges. The else branch
        // clears those rules with 0, because a recycled holder keeps the rules from an earlier
        // text tab.
        if (sticker.isText) {
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) params;
            p1.addRule(RelativeLayout.ALIGN_LEFT, R.id.indicator_title);
            p1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.indicator_title);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_LEFT, 0);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_RIGHT, 0);
            params.width = DensityUtils.dpToPx(indicatorViewHolder.itemView.getContext(), 44.0f);
        }

        // The cast above requires the line's parent in the layout to be a RelativeLayout.
        indicatorViewHolder.itemView.findViewById(R.id.indicator_line).setLayoutParams(params);
    }

    public void setItemsWithHighlight(List<StickerView.StickerGroup> items, List<StickerView.StickerGroup> highlightedItems) {
        // The highlight list is stored before setItems so the rebinds it triggers already see it.
        // If items is null or empty, setItems returns early but the highlight list is still
        // replaced.
        this.highlightedItems = highlightedItems;
        setItems(items);
    }

    private void bindSticker(final ImageIndicatorHolder holder, final StickerView.StickerGroup sticker) {

        // A group with no name leaves the holder as it was, with no visibility, dot or colour
        // update.
        if (sticker == null || TextUtils.isEmpty(sticker.name)) {
            return;
        }

        if (sticker.isText) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.VISIBLE);

            holder.title.setText(sticker.name.toUpperCase());
            // A custom typeface is applied only when the feature flag is on.
            if (FeatureFlags.USE_CUSTOM_FONT) {
                holder.title.setTypeface(FontManager.getInstance().getTypeface());
            }
            if (textSize > 0) {
                holder.title.setTextSize(textSize);
            }
            holder.title.setTextColor(color);
            holder.line.setVisibility(View.VISIBLE);

        } else {
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            //load icon
            if (TextUtils.equals(AppContext.getInstance().getResources().getString(R.string.gif_recent), sticker.name)) {

                // The recent group is recognised by comparing its name with a localized string,
                // and it gets a tinted local drawable. Clearing Glide first stops a pending load
                // for this recycled view from overwriting that drawable.
                Drawable mDrawable = DrawableUtils.tint(AppContext.getInstance(), R.drawable.recent_normal, color);
                Glide.with(AppContext.getInstance()).clear(holder.icon);
                holder.icon.setImageDrawable(mDrawable);

            } else {
                RequestBuilder<Drawable> tag;

                // Groups of type 2 with format 5 take their icon from another installed package's
                // resources instead of loading sticker.icon directly.
                if (sticker.type == 2 &&
                        sticker.format == 5) {
                    // get pack assets

                    Context packContext = null;
                    try {
                        // If that package is not installed, the exception is printed and the tab
                        // shows the placeholder.
                        packContext = AppContext.getInstance().createPackageContext(sticker.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Glide.with(AppContext.getInstance()).clear(holder.icon);
                        holder.icon.setImageDrawable(placeholder);
                    }

                    if (packContext != null && packContext.getResources() != null) {
                        // getIdentifier looks up the icon name as a drawable in that package and
                        // returns 0 when no such drawable exists.
                        int iconResourceId = packContext.getResources().getIdentifier(sticker.icon, "drawable", sticker.packageName);
                        ResourceStreamLoader.ResourceModel resourceModel = new ResourceStreamLoader.ResourceModel(packContext.getResources(), iconResourceId);
                        tag = Glide.with(AppContext.getInstance()).load(resourceModel);
                        // These resource loads are not written to Glide's disk cache, while the
                        // placeholder still covers loading and errors.
                        tag.apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(placeholder)
                                .error(placeholder))
                                .into(holder.icon);
                    }

                } else {
                    // Other icons go straight to Glide, with the placeholder shown during loading
                    // and on error.
                    tag = Glide.with(AppContext.getInstance()).load(sticker.icon);
                    tag.apply(new RequestOptions()
                            .placeholder(placeholder)
                            .error(placeholder))
                            .into(holder.icon);
                }
            }

        }

        // The dot marks highlighted groups. For text tabs this also sets opacity to full or 40%,
        // which bindSelected then overrides with full opacity.
        if (this.highlightedItems != null && this.highlightedItems.contains(sticker)) {
            holder.dot.setVisibility(View.VISIBLE);
            if (sticker.isText) {
                holder.title.setAlpha(1f);
            }

        } else {
            holder.dot.setVisibility(View.INVISIBLE);
            if (sticker.isText) {
                holder.title.setAlpha(0.4f);
            }
        }

        // The underline always takes the current colour, even when it is hidden.
        holder.line.setBackgroundColor(color);
    }

    @Override
    protected void bindSelected(IndicatorViewHolder indicatorViewHolder, int position) {
        StickerView.StickerGroup sticker = getStickerGroup(position);
        if (sticker == null) {
            return;
        }

        bindLayout(indicatorViewHolder, sticker);

        ImageIndicatorHolder holder = (ImageIndicatorHolder) indicatorViewHolder;
        bindSticker(holder, sticker);


        // Runs after bindSticker so the active recent icon replaces the normal one set there.
        if (TextUtils.equals(AppContext.getInstance().getResources().getString(R.string.gif_recent), sticker.name)) {
            Drawable mDrawable = DrawableUtils.tint(AppContext.getInstance(), R.drawable.recent_active, color);
            holder.icon.setImageDrawable(mDrawable);
        }
        // Selected tabs are always fully opaque and underlined, whatever their highlight state.
        holder.title.setAlpha(1f);
        holder.line.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPositionSelected(int position) {

    }

    @Override
    public IndicatorItem getItem(int position) {
        return getStickerGroup(position);
    }

    public StickerView.StickerGroup getStickerGroup(int position) {
        // The range check lets callers receive null for a bad position instead of an exception.
        if (position >= 0 && position < getItemCount()) {
            return (StickerView.StickerGroup) items.get(position);
        }

        return null;
    }

    @Override
    public void setColor(int color) {
        // super runs first so this.color already holds the new value when the placeholder is
        // tinted. The placeholder is rebuilt on every colour change.
        super.setColor(color);
        placeholder = ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.sticker_loading);
        placeholder = DrawableUtils.tint(placeholder, this.color);
    }
}

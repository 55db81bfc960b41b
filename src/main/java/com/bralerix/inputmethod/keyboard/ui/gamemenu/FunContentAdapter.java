/*
 * Builds the item views of a keyboard content list, choosing a view and a presenter set from each
 * item's numeric data type. The emoji branches for types 3 and 4 share one default icon, cell size
 * and padding, computed once by loadResources. Clicks and long clicks look up the item by the
 * position stored in the view's tag and hand the event to that item's own click listener; a plain
 * click then also goes to the optional FunItemListener. The same listener gets each remotely
 * loaded GIF's media when the GIF source is GIPHY. Each time the last row attaches to the window,
 * an analytics event carrying the emoji key is logged.
 */
package com.bralerix.inputmethod.keyboard.ui.gamemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.giphy.sdk.core.models.Media;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.emoji.IconView;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.AdBannerPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.ClickListenerPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.EmojiEntryPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.EmojiIconPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.EmojiTextPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.LocalGifPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.PlainTextPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.RemoteGifPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.StickerImagePresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funitem.TextItemPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.KikaRecyclerView;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util2.DensityUtils;

public class FunContentAdapter extends KikaRecyclerView.ItemAdapter<FunItemModel> implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Optional; every use checks it for null, so the adapter works before setListener is called.
     */
    private FunItemListener listener;

    /**
     * A non-null icon means loadResources has already run; padding and itemSize are filled in the
     * same call.
     */
    private Drawable icon;
    private int padding;
    private int itemSize;
    private final String emojiKey;

    public FunContentAdapter(String emojiKey) {
        this.emojiKey = emojiKey;
    }

    /**
     * Runs once per adapter and returns early on later calls. The cell size is the one-hand bar
     * height split evenly across the emoji loader's base column count: a 700px bar with 7 columns
     * gives 100px square cells. The column count must be positive for the division.
     */
    public void loadResources(Context context) {
        if (icon != null) {
            return;
        }
        icon = AppCompatResources.getDrawable(context, R.drawable.ic_emoji_default);
        icon = DrawableCompat.wrap(icon);
        // Bounds are set to the intrinsic size because a Drawable has zero-size bounds by default
        // and would draw nothing when painted straight onto a canvas.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        int columnCount = loader.getBaseColumnCount();
        itemSize = KeyboardUiUtil.getOneHandBarHeight() / columnCount;
        padding = DensityUtils.dpToPx(context, 8.0F);
    }

    public void setListener(FunItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemDataType(int position) {
        // Returns the item's dataType, the same numeric code the branches of createItemViewHolder
        // test. Codes that no branch handles get an empty holder.
        return items.get(position).dataType;
    }

    @Override
    protected PresenterManager createItemViewHolder(
            LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Type 3 is an image emoji in a padded square frame. loadResources must run before
        // itemSize is read, or the cell would be laid out at 0x0.
        if (viewType == 3) {
            loadResources(parent.getContext());
            FrameLayout parentView = new FrameLayout(parent.getContext());
            parentView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            // With 100px cells and 8dp padding (24px at 3x density), the inner image gets 52px on
            // each side.
            parentView.setPadding(padding, padding, padding, padding);

            ImageView iv = new ImageView(parent.getContext());

            parentView.setOnClickListener(this);
            parentView.setOnLongClickListener(this);
            parentView.addView(iv);
            // The shared default icon goes to every icon presenter, so the drawable is never
            // re-created per row.
            return new PresenterManager(parentView)
                    .attachPresenter(new EmojiIconPresenter(icon))
                    .attachPresenter(new ClickListenerPresenter(this));
        } else if (viewType == 4) {
            // Type 4 is a text emoji drawn by IconView, sized like type 3. The text is 55% of the
            // cell, so a 100px cell gets 55px text.
            IconView iv = new IconView(parent.getContext());
            loadResources(parent.getContext());

            iv.setIcon(icon);
            iv.setLayoutParams(
                    new RecyclerView.LayoutParams(itemSize, itemSize));
            iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (itemSize * 0.55));
            iv.setTextColor(FunViewFactory.getBottomIconNormalColor());
            iv.setBackground(null);
            iv.setSide(itemSize);

            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);
            return new PresenterManager(iv)
                    .attachPresenter(new EmojiTextPresenter())
                    .attachPresenter(new ClickListenerPresenter(this));
        } else if (viewType == 1) {
            // Types 1 and 7 inflate the same text layout and differ only in presenter. Neither
            // registers a long-click handler, and neither attaches a ClickListenerPresenter.
            View v = View.inflate(parent.getContext(), R.layout.fun_content_item_text, null);
            v.setOnClickListener(this);
            return new PresenterManager(v).attachPresenter(
                    new PlainTextPresenter());
        } else if (viewType == 2) {
            View v = View.inflate(parent.getContext(), R.layout.fun_content_item_image, null);
            v.setOnClickListener(this);
            return new PresenterManager(v)
                    .attachPresenter(new StickerImagePresenter())
                    .attachPresenter(new ClickListenerPresenter(this));
        } else if (viewType == 5) {
            // Remote GIF rows are inflated with the theme inflater of the running IME instance
            // rather than the parent's context.
            View v = ThemeInflater.getInstance(LatinIME.getInstance()).getInflater()
                    .inflate(R.layout.keyboard_gif_item, null);
            v.setOnClickListener(this);
            return new PresenterManager(v)
                    .attachPresenter(new RemoteGifPresenter() {
                        @Override
                        protected void onMediaLoaded(Media media) {
                            // The base presenter handles the loaded media first. The listener is
                            // told only when one is set and the configured GIF source is GIPHY.
                            super.onMediaLoaded(media);
                            if (listener != null &&
                                    RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
                                listener.onLoaded(media);
                            }
                        }
                    });
        } else if (viewType == 6) {
            // Local GIFs reuse the remote GIF layout but report nothing back after loading.
            View v = ThemeInflater.getInstance(LatinIME.getInstance()).getInflater()
                    .inflate(R.layout.keyboard_gif_item, null);
            v.setOnClickListener(this);
            return new PresenterManager(v)
                    .attachPresenter(new LocalGifPresenter());
        } else if (viewType == 7) {
            View v = View.inflate(parent.getContext(), R.layout.fun_content_item_text, null);
            v.setOnClickListener(this);
            return new PresenterManager(v)
                    .attachPresenter(new TextItemPresenter());
        } else if (viewType == 10) {
            // Types 10 and 11 work out their own local cell size with the same formula instead of
            // calling loadResources. They register no click listeners here.
            View v = View.inflate(parent.getContext(), R.layout.item_text_emoji_theme, null);
            EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            int columnCount = loader.getBaseColumnCount();
            int itemSize = KeyboardUiUtil.getOneHandBarHeight() / columnCount;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemSize, itemSize);
            v.setLayoutParams(params);
            return new PresenterManager(v)
                    .attachPresenter(new EmojiEntryPresenter());
        } else if (viewType == 11) {
            View v = View.inflate(parent.getContext(), R.layout.item_img_emoji_theme, null);
            EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            int columnCount = loader.getBaseColumnCount();
            int itemSize = KeyboardUiUtil.getOneHandBarHeight() / columnCount;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemSize, itemSize);
            v.setLayoutParams(params);
            return new PresenterManager(v)
                    .attachPresenter(new EmojiEntryPresenter());
        } else if (viewType == 9) {
            View layout = View.inflate(parent.getContext(),
                    R.layout.fun_emoji_adx_item_layout, null);
            return new PresenterManager(layout)
                    .attachPresenter(new AdBannerPresenter());
        } else {
            // Any other type yields a PresenterManager with no view.
            return new PresenterManager(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Expects the view's tag to hold the item's position as an Integer; this class never sets
        // the tag itself. The position must be inside the list and the item must have its own
        // listener. Only then does the adapter-level listener hear about the click, after the
        // item's handler.
        int pos = (int) v.getTag();
        if (items != null && pos < items.size()
                && items.get(pos).getOnClickListener() != null) {
            items.get(pos).getOnClickListener().onItemClick(v, pos, items.get(pos));
            if (listener != null) {
                listener.onClick(pos);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The item's result decides whether the long press is consumed. Returning false lets
        // Android still deliver a normal click when the finger lifts.
        int pos = (int) v.getTag();
        if (items != null && pos < items.size()
                && items.get(pos).getOnClickListener() != null) {
            return items.get(pos).getOnClickListener().onItemLongClick(v, pos, items.get(pos));
        }
        return false;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Checked on every attach, so scrolling away from the last row and back logs the event
        // again.
        if (holder.getLayoutPosition() == getItemCount() - 1) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("emoji_key", emojiKey);
            AnalyticsManager.getInstance().logEventWithFlags("emoji_list_bottom", extra.getBundle(), 2);
        }
        super.onViewAttachedToWindow(holder);
    }

    public interface FunItemListener {
        void onLoaded(Media media);

        void onClick(int pos);
    }
}

/*
 * Binds one thumbnail cell of a horizontal GIF strip: it sizes the cover image to a fixed row
 * height, adds a trailing margin on the final cell, and loads the picture with Glide. A Giphy item
 * whose media entry carries a non-empty tid is treated as an ad and is never served from cache.
 * Every other image uses a cache key that changes once per day.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.giphy.sdk.core.models.Media;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.common.RoundCornerTransformation;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.model.GifThumb;
import com.bralerix.request.RequestConfig;
import com.bralerix.util2.DensityUtils;

public class GifThumbViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverView;

    /**
     * Looks up the cover view once so later bind calls, which run for each recycled use of the
     * holder, do not search the layout again.
     */
    public GifThumbViewHolder(View itemView) {
        super(itemView);

        coverView = itemView.findViewById(R.id.cover);
    }

    public static GifThumbViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_gif_thumb, parent, false);
        return new GifThumbViewHolder(view);
    }

    /**
     * Expects the cover's layout params to be a FrameLayout.LayoutParams. Position and count only
     * decide whether this is the last cell, and height is the row height that every thumbnail is
     * scaled to.
     */
    public void bind(GifThumb gifThumb, int position, int count, int height, Drawable placeHolder, View.OnClickListener onClickListener) {
        boolean isGiphyAd = false;
        // A thumbnail counts as an ad only if it comes from Giphy, carries an extra (cast to a
        // String key), and the manager returns media for that key in the emoji tab with a
        // non-empty tid.
        if (gifThumb.getSource() == RequestConfig.GifSource.GIPHY) {
            if (gifThumb.getExtra() != null) {
                Media media = GiphyAdTagManager.getInstance().getMedia((String) gifThumb.getExtra(), "emoji_tab");
                if (media != null && !TextUtils.isEmpty(media.getTid())) {
                    isGiphyAd = true;
                }
            }
        }

        boolean last = (position == (count - 1));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // Keeps the thumbnail's aspect ratio at the row height: a 200x150 thumbnail in a 100 px
        // row gets 100*200/150 = 133 px, using integer division. A zero width, zero height or
        // unknown size gives width 0.
        params.width = (gifThumb.getWidth() > 0) && (gifThumb.getHeight() > 0)
                ? (height * gifThumb.getWidth()) / gifThumb.getHeight() : 0;

        params.height = height;
        if (last) {
            params.rightMargin = DensityUtils.dp2px(AppContext.getContext(), 2f);
        } else {
            // Holders are recycled, so a margin left from an earlier binding as the last cell must
            // be cleared here.
            if (params.rightMargin != 0) {
                params.rightMargin = 0;
            }
        }
        coverView.setLayoutParams(params);

        Glide.with(itemView.getContext()).load(gifThumb.getUrl())
                .apply(new RequestOptions().placeholder(placeHolder)
                        .error(placeHolder)
                        .signature(isGiphyAd ? new ObjectKey(System.currentTimeMillis() / 1000L)
                                : GiphyAdTagManager.getInstance().createDayKey())
                        .transform(new CenterCrop(),
                                new RoundCornerTransformation(AppContext.getContext(), DensityUtils.dp2px(AppContext.getContext(), 3f), 0))
                        .diskCacheStrategy(isGiphyAd ? DiskCacheStrategy.NONE : DiskCacheStrategy.DATA))
                .into(coverView);

        if (onClickListener != null) {
            coverView.setOnClickListener(onClickListener);
        }
    }
}

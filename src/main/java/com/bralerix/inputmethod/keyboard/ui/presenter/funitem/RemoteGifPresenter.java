package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.giphy.sdk.core.models.Media;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.model.keyboard.gif.Gif;

/**
 * Draws a fetched GIF. Once a GIF that came from Giphy has loaded, onMediaLoaded gets its Giphy
 * media.
 */
public class RemoteGifPresenter extends FunItemPresenter {

    @Override
    protected void bind(FunItemModel model) {
        ImageView imageView = view.findViewById(R.id.image_view);
        if (imageView == null || !(model.dataItem instanceof Gif)) {
            return;
        }
        final Gif gif = (Gif) model.dataItem;
        String url = gif.gif != null && !TextUtils.isEmpty(gif.gif.url) ? gif.gif.url : gif.preview;
        Glide.with(imageView.getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        Media media = TextUtils.isEmpty(gif.sourceId) ? null
                                : GiphyAdTagManager.getInstance().getMedia(gif.sourceId, "gif_tab");
                        if (media != null) {
                            onMediaLoaded(media);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    protected void unbind() {
        ImageView imageView = view.findViewById(R.id.image_view);
        if (imageView != null) {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }

    /**
     * Called when the GIF of a Giphy media has loaded. Does nothing by default.
     */
    protected void onMediaLoaded(Media media) {
    }
}

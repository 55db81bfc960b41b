/*
 * Loads an online sticker's image URL into a RatioImageView with Glide and reports load progress.
 * Before loading it posts a FUN_GIF_LOAD_UPDATE event with code 1, then code 3 on failure or 2
 * when the image is ready. Each event carries the category position and sticker id for
 * LoadTimeTracker. One theme-tinted placeholder serves as both placeholder and error image. unbind
 * cancels the request on the stored image view while its context is valid.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.tracking.LoadTimeTracker;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.widget.RatioImageView;

import org.greenrobot.eventbus.EventBus;

public class StickerImagePresenter extends FunItemPresenter {
    private RatioImageView imageView;
    private Drawable placeholder;

    @Override
    protected void bind(final FunItemModel item) {
        imageView = (RatioImageView) viewHelper.select(R.id.image_view).getView();
        // Returns before any event is posted, so a missing view reports neither a start nor a
        // result.
        if (imageView == null) return;

        imageView.setRatio(1.2f);
        int color = ThemeManager.getInstance().getResourceId("emojiBaseContainerColor");
        // Built once per presenter with the theme color from the first bind, then reused for every
        // later sticker.
        if (placeholder == null) {
            placeholder = DrawableUtils.getTintedDrawable(viewHelper.getContext(),
                    R.drawable.keyboard_sticker_default, color);
        }
        // dataItem must be an OnlineStickerObject; any other type throws ClassCastException here,
        // before the load starts.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_GIF_LOAD_UPDATE,
                new LoadTimeTracker.LoadEvent(item.categoryModel.getPosition(),
                        ((OnlineStickerObject) item.dataItem).id,
                        1)));
        Glide.with(viewHelper.getContext())
                .load(item.dataItem.getString())
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        EventBus.getDefault().post(new KeyboardEvent(
                                KeyboardEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeTracker.LoadEvent(item.categoryModel.getPosition(),
                                        ((OnlineStickerObject) item.dataItem).id,
                                        3)));
                        // Returning false lets Glide go on and show the error placeholder on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        EventBus.getDefault().post(new KeyboardEvent(
                                KeyboardEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeTracker.LoadEvent(item.categoryModel.getPosition(),
                                        ((OnlineStickerObject) item.dataItem).id,
                                        2)));
                        // Returning false lets Glide set the loaded drawable into imageView as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    protected void unbind() {
        // Glide.with rejects a context whose activity is destroyed, so the clear is skipped in
        // that case.
        if (viewHelper != null && DeviceUtils.isValidContext(viewHelper.getContext())) {
            Glide.with(viewHelper.getContext()).clear(imageView);
        }
    }
}

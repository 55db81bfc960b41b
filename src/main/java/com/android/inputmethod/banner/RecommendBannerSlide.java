/*
 * Supplies one slide for an image slider: getView inflates a banner layout, finds its rounded
 * image view and loads the bitmap at imageUrl into it with Glide. Both setters only store fields
 * that getView reads, so they must be called before the slider asks for the view.
 */
package com.android.inputmethod.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.ui.adapter.holder.RoundAngleImageView;

public class RecommendBannerSlide extends BaseSliderView {
    private String imageUrl;
    private boolean loadFullSize = false;

    public RecommendBannerSlide(Context _context) {
        super(_context);
    }

    public void setLoadFullSize(boolean loadFullSize) {
        this.loadFullSize = loadFullSize;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.recommend_theme_banner_item, null);
        RoundAngleImageView target = (RoundAngleImageView) v.findViewById(com.drarino.appkit.R.id.image);
        bindEventAndShow(target, target);
        // The color resource is shown until the bitmap arrives, and RESOURCE caches the decoded
        // image on disk rather than the downloaded source.
        RequestOptions options = new RequestOptions().placeholder(R.color.text_color_primary).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (loadFullSize) {
            // Without this Glide sizes the bitmap to the view; SIZE_ORIGINAL keeps the image's own
            // pixel dimensions.
            options = options.override(Target.SIZE_ORIGINAL);
        }
        Glide.with(target.getContext()).asBitmap().load(imageUrl)
                .apply(options)
                .listener(new ImeGlideModule.LoadListener()).into(target);
        return v;
    }
}

package com.android.inputmethod.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.f.h;
import com.bumptech.glide.load.b.j;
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
        // Inflated with a null parent, so layout params declared on the item's root view are not
        // applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.recommend_theme_banner_item, null);
        RoundAngleImageView target = (RoundAngleImageView) v.findViewById(com.drarino.appkit.R.id.image);
        // Registers the slide's events on the image view before Glide starts loading into that
        // same view.
        bindEventAndShow(target, target);
        // The URL is read only here, so setImageUrl must be called before getView; later calls do
        // not reload an already built view.
        Glide.b(target.getContext()).h().a(imageUrl)
                .a(((h) new h().a(R.color.text_color_primary)).a(j.d))
                .a(new ImeGlideModule.LoadListener()).a(target);
        return v;
    }
}

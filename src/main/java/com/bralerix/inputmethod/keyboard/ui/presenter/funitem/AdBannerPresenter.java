/*
 * Fills the item view with a banner ad taken from BannerAdManager and centers it, or hides the
 * view when no banner is available. unbind empties the container again.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.emoji.BannerAdManager;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

import kk.octopusx.mraid.OXCacheBannerView;

public class AdBannerPresenter extends FunItemPresenter {
    @Override
    protected void bind(FunItemModel entity) {
        OXCacheBannerView bannerAd = BannerAdManager.getInstance().takeBanner(view.getContext());
        if (bannerAd != null) {
            view.setVisibility(View.VISIBLE);
            ((ViewGroup)view).removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // CENTER_IN_PARENT only applies when the container is a RelativeLayout; the casts
            // above require at least a ViewGroup.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((ViewGroup)view).addView(bannerAd,params);
        } else {
            // GONE rather than INVISIBLE, so an empty ad slot takes no space.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void unbind() {
        super.unbind();
        Log.e("EmojiADPresenter", "unBind ");
        ((ViewGroup)view).removeAllViews();
    }
}

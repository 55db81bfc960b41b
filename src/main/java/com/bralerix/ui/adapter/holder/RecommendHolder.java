/*
 * Holds a recommendation card and loads its image with Glide, using the placeholder colour while
 * loading and on error. The card and action button are left public for callers to wire.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Recommend;
import com.bralerix.widget.RatioImageView;

public class RecommendHolder extends RecyclerView.ViewHolder {

    public View cardView;
    public RatioImageView imageView;
    public View actionButton;

    public RecommendHolder(View view) {
        super(view);
        cardView = view.findViewById(R.id.card_view);
        imageView = view.findViewById(R.id.image_view);
        // The cast requires the layout's button_action view to be an AppCompatImageButton, even
        // though the field is typed as a plain View.
        actionButton = (AppCompatImageButton) view.findViewById(R.id.button_action);
    }

    public void bindRecommend(Recommend recommend) {
        Glide.with(imageView.getContext()).load(recommend.image)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(R.color.image_place_holder)
                        .placeholder(R.color.image_place_holder)
                )
                .into(imageView);
    }
}

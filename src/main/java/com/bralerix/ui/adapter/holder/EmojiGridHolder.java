/*
 * Holds the views for one cell of an emoji grid and loads the cell's icon with Glide, showing the
 * placeholder colour while loading and on failure. Callers read the public view fields directly to
 * attach their own behaviour.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.drarino.appkit.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.widget.RatioImageView;

public class EmojiGridHolder extends RecyclerView.ViewHolder {

    public View itemContainer;
    public RatioImageView imageView;
    public AppCompatImageButton actionButton;
    public AppCompatTextView titleText;

    public EmojiGridHolder(View view) {
        super(view);
        // The container id comes from the appkit R class while the other ids come from the app's
        // own R class, so the item layout has to define ids from both.
        itemContainer = view.findViewById(R.id.container);
        imageView = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.image_view);
        titleText = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.text_title);
        actionButton = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.button_action);
        // The action button is hidden once, at construction, when the flag is set; bindEmoji never
        // changes its visibility.
        actionButton.setVisibility(FeatureFlags.flagLarge.booleanValue() ? View.GONE : View.VISIBLE);
    }

    public void bindEmoji(Emoji emoji) {
        Glide.with(imageView.getContext()).load(emoji.icon)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(com.mittit.coolkeyboard.emoji.R.color.image_place_holder)
                        .placeholder(com.mittit.coolkeyboard.emoji.R.color.image_place_holder)
                )
                .into(imageView);
    }
}

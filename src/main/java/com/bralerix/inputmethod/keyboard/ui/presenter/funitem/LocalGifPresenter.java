package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.model.keyboard.LocalGif;

/**
 * Draws a saved (recent) GIF: its preview, or the GIF itself when it has no preview.
 */
public class LocalGifPresenter extends FunItemPresenter {

    @Override
    protected void bind(FunItemModel model) {
        ImageView imageView = view.findViewById(R.id.image_view);
        if (imageView == null || !(model.dataItem instanceof LocalGif)) {
            return;
        }
        LocalGif localGif = (LocalGif) model.dataItem;
        String url = TextUtils.isEmpty(localGif.preViewUrl) ? localGif.gifUrl : localGif.preViewUrl;
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    @Override
    protected void unbind() {
        ImageView imageView = view.findViewById(R.id.image_view);
        if (imageView != null) {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }
}

package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

/**
 * An entry cell among the emojis, shown as a text (text_view) or an image (image_view): the
 * item's string goes to the text, its int to the image as a drawable resource. A tap goes to the
 * item's click listener.
 */
public class EmojiEntryPresenter extends FunItemPresenter {

    @Override
    protected void bind(final FunItemModel model) {
        View textView = view.findViewById(R.id.text_view);
        if (textView instanceof TextView && !TextUtils.isEmpty(model.dataItem.getString())) {
            ((TextView) textView).setText(model.dataItem.getString());
        } else if (textView instanceof TextView) {
            ((TextView) textView).setText(null);
        }
        View imageView = view.findViewById(R.id.image_view);
        int res = model.dataItem.getInt();
        if (imageView instanceof ImageView && res != 0 && res != -1) {
            ((ImageView) imageView).setImageResource(res);
        } else if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags the item view with its position.
                Object tag = view.getTag();
                if (model.getOnClickListener() != null && tag instanceof Integer) {
                    model.getOnClickListener().onItemClick(v, (Integer) tag, model);
                }
            }
        });
    }

    @Override
    protected void unbind() {
        view.setOnClickListener(null);
    }
}

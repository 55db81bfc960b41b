/*
 * Delete item that displays a given bitmap, inflated from the touch-delete item layout.
 */
package com.bralerix.inputmethod.keyboard.delete;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;

public class BitmapDeleteView extends ItemDeleteView {

    protected Point position;
    protected Bitmap bitmap;

    public BitmapDeleteView(final Point position, final Bitmap bitmap) {
        this.position = position;
        this.bitmap = bitmap;
    }

    @Override
    protected View createItemView(final ViewGroup container) {
        // The cast requires the root of layout_touch_delete_item to be an ImageView; attachToRoot
        // false takes layout params from the container but leaves adding the view to the caller.
        ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                                                .inflate(R.layout.layout_touch_delete_item, container, false);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}

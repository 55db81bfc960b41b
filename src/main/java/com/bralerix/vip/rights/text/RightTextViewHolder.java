/*
 * Holds the tv_item_vip_square_rights text view of one rights row, looked up once in the
 * constructor so that setText only writes the string.
 */
package com.bralerix.vip.rights.text;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;

public class RightTextViewHolder extends RecyclerView.ViewHolder {

    private TextView text;

    public RightTextViewHolder(View inflate) {
        super(inflate);
        text = inflate.findViewById(R.id.tv_item_vip_square_rights);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}

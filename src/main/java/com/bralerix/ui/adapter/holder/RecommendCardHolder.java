/*
 * Builds a recommendation card row. The constructor sizes the card to half the screen width, finds
 * the image, VIP-lock, selection, manage, ad, progress and more-content views, and tints the
 * progress spinner with the theme accent colour. The static inflateView and create helpers inflate
 * the card layout and wrap it in a holder in one call.
 */
package com.bralerix.ui.adapter.holder;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util2.NetworkUtils2;

public class RecommendCardHolder extends BaseHolder {
    public RelativeLayout recommendLayout;
    public AppCompatImageView cardImage;
    public View vipLockedLayout;
    public AppCompatImageView iconSelect;
    public AppCompatImageView iconSelectBox;
    public View moreContent;
    public AppCompatTextView moreContentText;
    public View manageThemeLayout;
    public ProgressBar progressBar;

    public RecommendCardHolder(View itemView) {
        super(itemView);
        recommendLayout = itemView.findViewById(R.id.recommed_layout);
        ViewGroup.LayoutParams layoutParams = recommendLayout.getLayoutParams();
        // Width is half the screen minus 20 px, and height keeps a 1.34 width-to-height ratio
        // truncated to an int; for a 1080 px screen, 1080 / 2 - 20 = 520 and 520 / 1.34 ≈ 388.06,
        // giving 388.
        layoutParams.width = NetworkUtils2.getScreenWidth(recommendLayout.getContext()) / 2 - 20;
        layoutParams.height = (int) (layoutParams.width / 1.34);  //card height
        recommendLayout.setLayoutParams(layoutParams);

        cardImage = itemView.findViewById(R.id.card_image);
        vipLockedLayout = itemView.findViewById(R.id.fl_card_vip_locked);
        iconSelect = itemView.findViewById(R.id.icon_select);
        iconSelectBox = itemView.findViewById(R.id.icon_select_box);

        iconSelect.setBackgroundResource(R.drawable.icon_select);
        iconSelectBox.setBackgroundResource(R.drawable.ic_select_bg);
        // selectedView and cardAd are inherited fields. selectedView is looked up with an id from
        // the com.drarino.appkit R class.
        selectedView = itemView.findViewById(com.drarino.appkit.R.id.selected);
        manageThemeLayout = itemView.findViewById(R.id.llManageTheme);
        cardAd = itemView.findViewById(R.id.card_ad);

        progressBar = itemView.findViewById(R.id.card_progress);
        // Tinting runs on every non-tablet device, and on tablets only from Lollipop up. mutate()
        // gives this bar its own drawable state, so the colour filter does not spread to other
        // views that share the same drawable.
        if (!NetworkUtils2.isTablet() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().mutate()
                    .setColorFilter(ThemeInflater.getInstance(LatinIME.getInstance()).getColor(R.attr.accent_color), PorterDuff.Mode.SRC_ATOP);
        }

        moreContent = itemView.findViewById(R.id.more_content);
        moreContentText = itemView.findViewById(R.id.more_content_text);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the view to parent.
        return inflater.inflate(R.layout.menu_layout_card, parent, false);
    }

    public static RecommendCardHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new RecommendCardHolder(inflateView(inflater, parent));
    }

}

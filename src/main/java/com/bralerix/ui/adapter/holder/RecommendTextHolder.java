/*
 * Builds an emoji-text recommendation card sized like the image cards: half the screen width minus
 * 20 px wide, and that width divided by 1.34 tall. Once the text view has been laid out, its
 * callback picks a four-per-row or three-per-row arrangement of the same twelve symbols in the
 * same order and sets it as the card text.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.widget.LayoutSensitiveTextView;

public class RecommendTextHolder extends BaseHolder {
    public RelativeLayout recommendTextLayout;
    public LayoutSensitiveTextView cardText;

    public RecommendTextHolder(View itemView) {
        super(itemView);
        recommendTextLayout = itemView.findViewById(R.id.recommed_text_layout);
        ViewGroup.LayoutParams layoutParams = recommendTextLayout.getLayoutParams();
        layoutParams.width = NetworkUtils2.getScreenWidth(recommendTextLayout.getContext()) / 2 - 20;
        layoutParams.height = (int) (layoutParams.width / 1.34);  //card height
        recommendTextLayout.setLayoutParams(layoutParams);

        cardText = itemView.findViewById(R.id.card_image_text);
        // Four emoji per line if the first row fits the view width, otherwise three
        cardText.setOnLayoutCallback(new LayoutSensitiveTextView.LayoutCallback() {
            @Override
            public void onLayout(int textViewWidth, int layoutLines) {
                // The test row is the first four symbols, measured with the view's own paint so
                // that its font size and typeface count.
                float textWidth = cardText.getPaint().measureText("\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A ☺");
                String compareText;
                // Float.compare(...) < 0 needs the row to be strictly narrower than the view; an
                // exact fit falls through to three per row, which gives four lines instead of
                // three.
                if (Float.compare(textWidth, textViewWidth) < 0) {
                    compareText = "\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A ☺\n" + "\uD83D\uDE1A \uD83D\uDE1C \uD83D\uDE1D \uD83D\uDE33\n" + "\uD83D\uDE12 \uD83D\uDE1E \uD83D\uDE23 \uD83D\uDE02";
                } else {
                    compareText = "\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A\n" + "☺ \uD83D\uDE1A \uD83D\uDE1C\n" + "\uD83D\uDE1D \uD83D\uDE33 \uD83D\uDE12\n" + "\uD83D\uDE1E \uD83D\uDE23 \uD83D\uDE02";
                }
                cardText.setText(compareText);
            }
        });
        selectedView = itemView.findViewById(com.drarino.appkit.R.id.selected);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.recommend_text_layout_card, parent, false);
    }

    public static RecommendTextHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new RecommendTextHolder(inflateView(inflater, parent));
    }
}

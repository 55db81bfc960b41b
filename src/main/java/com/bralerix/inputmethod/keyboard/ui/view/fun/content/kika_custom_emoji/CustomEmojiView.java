package com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.inputmethod.keyboard.ui.gamemenu.KikaCustomEmojiAdapter;

/**
 * The custom emoji page of the emoji tab: a grid of seven columns of the custom emojis, read from
 * CustomEmojiManager.
 */
public class CustomEmojiView extends FrameLayout {

    private static final int COLUMN_COUNT = 7;

    public CustomEmojiView(Context context) {
        super(context);
        init(context);
    }

    public CustomEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        recyclerView.setAdapter(new KikaCustomEmojiAdapter());
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

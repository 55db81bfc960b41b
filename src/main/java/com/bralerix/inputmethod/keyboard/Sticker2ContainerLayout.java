package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker board: a row of tabs, one per saved sticker group and a last one for the emoji
 * maker, over the grid of the selected tab. The groups are read from storage each time the board
 * is shown. An intent with "red_dot" set means the entry showed unread stickers; showing the
 * board then marks them read.
 */
public class Sticker2ContainerLayout extends LinearLayout implements StickerManager.StickerLoadListener {
    private final LinearLayout tabStrip;
    private final FrameLayout pageContainer;
    private final List<Sticker2.StickerGroup> groups = new ArrayList<>();
    private SearchBaseView page;
    private StickerManager.LoadStickersTask loadTask;
    private int selectedIndex;
    private boolean redDot;

    public Sticker2ContainerLayout(Context context, Intent intent) {
        super(context);
        setOrientation(VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabScroll.addView(tabStrip, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight));
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setData(intent);
    }

    /**
     * Takes the intent the board was opened with.
     */
    public void setData(Intent intent) {
        redDot = intent != null && intent.getBooleanExtra("red_dot", false);
    }

    /**
     * Loads the saved groups; the tabs are built when they arrive.
     */
    public void onShow() {
        if (redDot) {
            StickerManager.getInstance().saveUnreadCount(0);
            redDot = false;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StickerManager.LoadStickersTask(getContext().getApplicationContext(), this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops the shown page and stops a pending load.
     */
    public void onHide() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        clearPage();
    }

    public void onDestroy() {
        onHide();
        groups.clear();
        tabStrip.removeAllViews();
    }

    @Override
    public void onStickersLoaded(StickerManager.LoadStickersTask task, List<Sticker2.StickerGroup> loaded) {
        if (task != loadTask) {
            return;
        }
        loadTask = null;
        groups.clear();
        if (loaded != null) {
            groups.addAll(loaded);
        }
        tabStrip.removeAllViews();
        for (int i = 0; i <= groups.size(); i++) {
            String label = i < groups.size() ? groups.get(i).name : "Emoji Maker";
            addTab(i, TextUtils.isEmpty(label) ? String.valueOf(i + 1) : label);
        }
        select(selectedIndex <= groups.size() ? selectedIndex : 0);
    }

    private void addTab(final int index, String label) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabStrip.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the grid of the group at index, or the emoji maker page after the last group.
     */
    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
        clearPage();
        // Four cells to a row.
        int cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        if (index < groups.size()) {
            StickerGroupView groupView = new StickerGroupView(getContext());
            page = groupView;
            pageContainer.addView(page, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            groupView.showList();
            // This view passes the size on to its adapter, which showList made.
            groupView.setColor(cellSize);
            groupView.setSticker2Group(groups.get(index));
        } else {
            StickerEmojiMakerView makerView = new StickerEmojiMakerView(getContext());
            makerView.setColor(cellSize);
            page = makerView;
            pageContainer.addView(page, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            makerView.showList();
        }
    }

    private void clearPage() {
        if (page != null) {
            page.release();
            pageContainer.removeView(page);
            page = null;
        }
    }
}

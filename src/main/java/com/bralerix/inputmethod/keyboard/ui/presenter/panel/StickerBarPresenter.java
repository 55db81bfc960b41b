/*
 * Shows a horizontal bar of stickers from StickerManager and opens the one that is tapped.
 * onUpdate wires the close button, attaches the adapter, registers this presenter as
 * StickerManager's listener and starts loadStickers. StickerManager then calls onStickersLoaded,
 * which hides the bar when there are no stickers and otherwise fills the adapter.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.panel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.stickerbar.StickerBarAdapter;
import com.bralerix.stickerbar.StickerBarModel;
import com.bralerix.stickerbar.StickerManager;

import java.util.List;

public class StickerBarPresenter extends Presenter implements StickerBarAdapter.StickerClickListener, StickerManager.StickerBarListener {
    private RecyclerView stickerList;
    private ImageView closeButton;
    private StickerBarAdapter adapter;
    /**
     * Makes the show event go out only once per presenter instance, however many loads succeed.
     */
    private boolean shownOnce;

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onUpdate(Object data) {
        closeButton = view.findViewById(R.id.iv_sticker_bar_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing tells StickerManager first and then dismisses the EXTRA_STICKER_BAR
                // module.
                StickerManager.getInstance().close();
                KeyboardUiUtil.dismissModule(ModuleType.EXTRA_STICKER_BAR);
            }
        });
        stickerList = view.findViewById(R.id.recycler_view);
        // A new layout manager is set on every update, while the adapter is built once and reused.
        stickerList.setLayoutManager(new LinearLayoutManager(stickerList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (adapter == null) {
            adapter = new StickerBarAdapter();
            adapter.setClickListener(this);
        }
        stickerList.setAdapter(adapter);
        // The listener is set before loading starts, so the loaded callback reaches this
        // presenter.
        StickerManager.getInstance().setListener(this);
        StickerManager.getInstance().loadStickers();
    }

    @Override
    public void onStickerClick(StickerBarModel item) {
        // Taps on items without a URL are ignored.
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            StickerManager.getInstance().openSticker(item.getUrl());
        }
    }

    @Override
    public void onStickersLoaded() {
        List<StickerBarModel> stickers = StickerManager.getInstance().getStickers();
        if (stickers == null || stickers.isEmpty()) {
            // A null or empty list hides the whole bound view.
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            adapter.setData(stickers);
            if (!shownOnce) {
                shownOnce = true;
                StickerManager.getInstance().reportEvent("show", "show");
            }
        }
    }
}

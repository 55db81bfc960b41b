package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.panel.StickerBarPresenter;

/**
 * Extra panel hosting the sticker bar presenter.
 */
public class StickerModule extends Module {

    private View stickerBarView;

    private PresenterManager presenter;

    @Override
    public View createView(ViewGroup parent) {
        stickerBarView = LayoutInflater.from(KeyboardUiUtil.getContext()).inflate(R.layout.extra_sticker_bar, parent, false);
        StickerBarPresenter stickerPresenter = new StickerBarPresenter();
        presenter = new PresenterManager(stickerBarView);
        presenter.attachPresenter(stickerPresenter).updateAll(null);
        return stickerBarView;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
    }

    @Override
    public boolean isShown() {
        // False before createView, or while the bar is detached or not visible.
        return stickerBarView != null && stickerBarView.isShown();
    }

    @Override
    public void onDestroy() {
        // Null when createView never ran. The presenter is refreshed before the base class tears
        // down.
        if (presenter != null) {
            presenter.refresh();
        }
        super.onDestroy();
    }
}

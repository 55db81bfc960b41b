package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.gameH5.GameResourceManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.panel.GameListPresenter;

/**
 * Single-instance module hosting the game list presenter.
 */
public class GameModule extends Module {

    private PresenterManager presenter;
    private View rootView;

    @Override
    public View createView(ViewGroup parent) {
        Context context = KeyboardUiUtil.getContext();
        GameResourceManager.getInstance().loadGames();
        GameListPresenter mGameListPresenter = new GameListPresenter();
        rootView = LayoutInflater.from(context).inflate(R.layout.kika_menu_game_view, parent, false);
        presenter = new PresenterManager(rootView);
        presenter.attachPresenter(mGameListPresenter).updateAll(null);

        return rootView;
    }

    @Override
    public boolean isShown() {
        // False before createView, or while the view is detached or not visible.
        return rootView != null && rootView.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        // A reopened menu lists the games loaded since it was created.
        presenter.updateAll(null);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
        presenter.refresh();
    }

}

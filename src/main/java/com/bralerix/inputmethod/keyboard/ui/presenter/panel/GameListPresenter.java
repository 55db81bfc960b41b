/*
 * Fills a horizontal list of games in the bound panel and launches the chosen one. Each onUpdate
 * looks up the list and the close button and hands the adapter the current games from
 * GameResourceManager; the adapter, layout manager and item spacing are set up only once.
 * onItemClick hides the keyboard window, starts WebGamingActivity for the game and reports the
 * click with its name, position and type flag. The close button dismisses the EXTRA_MENU_GAMES
 * module and logs the close.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.panel;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.inputmethod.keyboard.gameH5.GameResourceManager;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.GameMenuAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.ui.WebGamingActivity;
import com.bralerix.util2.DensityUtils;

public class GameListPresenter extends Presenter implements GameMenuAdapter.OnItemClickListener {
    private RecyclerView gameList;
    private ImageView closeButton;
    private GameMenuAdapter adapter;

    @Override
    public void onItemClick(int position) {
        LatinIME.getInstance().hideWindow();
        Game game = adapter.getGame(position);
        Intent intent = WebGamingActivity.createIntent(AppContext.getContext(), game);
        AppContext.getContext().startActivity(intent);
        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("name", game.getName());
        // The position is sent as a string, zero-based as the adapter gives it.
        extras.put("num", "" + position);
        // Game type 0 maps to default, 1 to hot, and any other value is reported as new.
        extras.put("flag", game.getType() == 0 ? "default" : game.getType() == 1 ? "hot" : "new");
        TraceLogger.reportEvent(AppContext.getContext(), "keyboard_game_list",
                "game_item_click", "click", extras);
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onUpdate(Object data) {
        // The views are looked up on every update, and each time a new click listener replaces the
        // previous one.
        gameList = view.findViewById(R.id.rv_container);
        closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUiUtil.dismissModule(ModuleType.EXTRA_MENU_GAMES);
                TraceLogger.logEventWithExtras(AppContext.getContext(), "keyboard_game_list",
                        "game_list_close", "click", null);
            }
        });
        // The setup runs only on the first update, so a repeated update does not add a second
        // decoration with doubled offsets.
        if (adapter == null) {
            adapter = new GameMenuAdapter(view.getContext().getApplicationContext());
            gameList.setLayoutManager(new LinearLayoutManager(view.getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            gameList.setAdapter(adapter);
            gameList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 5 dp before the first item and after the last. With a single item only
                    // the left margin applies, because the first check wins.
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 0) {
                        outRect.left = DensityUtils.dp2px(parent.getContext(), 5.0F);
                    } else if (pos == adapter.getItemCount() - 1) {
                        outRect.right = DensityUtils.dp2px(parent.getContext(), 5.0F);
                    }
                }
            });
        }
        adapter.setGames(GameResourceManager.getInstance().getGames());
        // Set again on each update, so item clicks always come back to onItemClick.
        adapter.setListener(this);
    }
}

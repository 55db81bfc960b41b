/*
 * Receives the result of a Retrofit game-list request and writes it into a shared manager. A
 * successful response stamps the update time, replaces the cached games, passes them to the
 * animation manager and refreshes an open games menu; a failure is only logged. Every path ends by
 * clearing the manager's loading flag.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GameListCallback implements Callback<GameList> {
    /**
     * Must be assigned before the call completes, since every callback path dereferences it.
     */
    GameResourceManager manager;

    @Override
    public void onFailure(Call<GameList> call, Throwable t) {
        Exception exception = new Exception(t.getMessage());
        exception.printStackTrace();
        manager.loading = false;
    }

    @Override
    public void onResponse(Call<GameList> call, Response<GameList> response) {
        if (response.isSuccessful()) {
            manager.lastUpdateTime = System.currentTimeMillis();
            // Cleared before the body is checked, so a successful but empty or bodyless response
            // leaves no games while still counting as an update.
            manager.games.clear();
            if (response.body() == null){
                manager.loading = false;
                return;
            }
            List<Game> gameList = response.body().data;
            if (gameList != null && gameList.size() > 0) {
                manager.games.addAll(gameList);
                manager.animateManager.saveGames(manager.games);
                // A game menu opened before the list arrived is bound again to show it.
                Module menu = KeyboardUiUtil.getModule(ModuleType.EXTRA_MENU_GAMES);
                if (menu != null) {
                    menu.onShow();
                }
            }
        }
        // Non-2xx responses reach here directly, leaving games and the update time unchanged.
        manager.loading = false;


    }
}

package com.bralerix.inputmethod.keyboard.gameH5;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.logansquare.LoganSquare;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gameH5.cache.GameListCache;
import com.bralerix.inputmethod.keyboard.gameH5.cache.SevenBeforeCache;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.GameMenuAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.request.RequestConfig;
import com.bralerix.util2.PrefUtils;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private final MockWebServer server = new MockWebServer();
    private String oldBase;

    @After
    public void tearDown() throws Exception {
        if (oldBase != null) System.setProperty("app.api.url", oldBase);
        server.shutdown();
    }

    @Test
    public void gameMenuFirstOpenListsTheGamesTheServerSent() throws Exception {
        // The list arrives after the menu is bound, as it does on a device.
        server.enqueue(new MockResponse().setBodyDelay(1, TimeUnit.SECONDS).setBody("{\"errorCode\":0,\"data\":["
                + "{\"name\":\"Snake\",\"type\":1,\"url\":\"http://x/snake\"},"
                + "{\"name\":\"Tetris\",\"type\":0,\"url\":\"http://x/tetris\"}]}"));
        server.start();
        new ImeTestSupport();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());
        KeyboardUiUtil.showModule(ModuleType.EXTRA_MENU_GAMES, null);
        assertEquals("/game/list", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        Module menu = KeyboardUiUtil.getModule(ModuleType.EXTRA_MENU_GAMES);
        RecyclerView list = menu.view.findViewById(R.id.rv_container);
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tetris", ((GameMenuAdapter)
                list.getAdapter()).getGame(1).getName());
    }

    /**
     * In the first week the names of the loaded games are kept aside; once a week has passed they
     * become the animated-game records, once. Those records are dropped when the record day is over.
     */
    @Test
    public void gameNamesBecomeAnimatedRecordsAfterAWeekAndExpireWithTheirDay() throws Exception {
        Context app = AppContext.getContext();
        List<Game> games = LoganSquare.parseList(
                "[{\"name\":\"Snake\"},{\"name\":\"Tetris\"}]", Game.class);
        AnimateGameManager manager = new AnimateGameManager();
        manager.saveGames(games);
        assertEquals(Collections.emptyList(), names(new GameListCache().getAnimateGames()));

        Calendar nineDaysAgo = Calendar.getInstance();
        nineDaysAgo.add(Calendar.DAY_OF_YEAR, -9);
        PrefUtils.put(app, "first_game_animate_time", nineDaysAgo.getTimeInMillis());
        manager.saveGames(games.subList(0, 1));
        assertEquals(Arrays.asList("Snake", "Tetris"), names(new GameListCache().getAnimateGames()));

        // The week cache keeps its records while the record day is today, and drops them after.
        new SevenBeforeCache().loadGames(games);
        assertEquals(2, new GameListCache().getAnimateGames().size());
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        PrefUtils.put(app, "SevenBeforeStragegy_current_record_time", twoDaysAgo.getTimeInMillis());
        new SevenBeforeCache().loadGames(games);
        assertEquals(0, new GameListCache().getAnimateGames().size());
    }

    private static List<String> names(List<AnimateGame> games) {
        List<String> names = new ArrayList<>();
        for (AnimateGame game : games) {
            names.add(game.name);
        }
        return names;
    }
}

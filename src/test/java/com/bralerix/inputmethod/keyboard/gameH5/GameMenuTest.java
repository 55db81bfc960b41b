package com.bralerix.inputmethod.keyboard.gameH5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import com.bralerix.menu.KeyboardMenuTest;
import com.bralerix.service.DownloadService;
import com.bralerix.ui.WebGamingActivity;
import com.bralerix.util2.PrefUtils;
import com.mittit.coolkeyboard.emoji.R;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.api.url");
        server.shutdown();
    }

    /**
     * The menu's game card lists the server's games. A picked game plays at its address while its
     * zip downloads; once the zip is unpacked, it plays from its local index.html.
     */
    @Test
    public void gameCardListsTheServersGamesAndAPickedGamePlaysFromItsZip() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>Snake</html>".getBytes(StandardCharsets.UTF_8));
        }
        server.start();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray())));
        final String list = "{\"errorCode\":0,\"data\":["
                + "{\"name\":\"Snake\",\"type\":1,\"url\":\"" + server.url("/snake") + "\",\"useZip\":1,"
                + "\"zipUrl\":\"" + server.url("/snake.zip") + "\",\"zipMd5\":\"" + md5 + "\",\"zipEntry\":\"index.html\"},"
                + "{\"name\":\"Tetris\",\"type\":0,\"url\":\"" + server.url("/tetris") + "\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/snake.zip".equals(request.getPath())) {
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
                }
                if ("/game/list".equals(request.getPath())) {
                    // The list arrives after the menu is bound, as it does on a device.
                    return new MockResponse().setBodyDelay(1, TimeUnit.SECONDS).setBody(list);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        System.setProperty("app.api.url", server.url("/").toString());
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();

        KeyboardMenuTest.tapCard(ime, AppContext.getContext().getString(R.string.menu_game));
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.EXTRA_MENU_GAMES));
        Module menu = KeyboardUiUtil.getModule(ModuleType.EXTRA_MENU_GAMES);
        RecyclerView games = menu.view.findViewById(R.id.rv_container);
        for (long end = System.currentTimeMillis() + 20000;
                games.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, games.getAdapter().getItemCount());
        assertEquals("Tetris", ((GameMenuAdapter) games.getAdapter()).getGame(1).getName());

        View snake = games.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(server.url("/snake").toString(), play(snake));
        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        String url = play(snake);
        for (long end = System.currentTimeMillis() + 20000;
                !url.startsWith("file:") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            url = play(snake);
        }
        assertTrue(url, url.endsWith("/h5/games/Snake/index.html"));
        assertEquals("<html>Snake</html>",
                new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8));
    }

    /** Taps the game in the list and returns the address the game screen it starts loads. */
    private static String play(View game) {
        game.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebGamingActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WebGamingActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return Shadows.shadowOf(web).getLastLoadedUrl();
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

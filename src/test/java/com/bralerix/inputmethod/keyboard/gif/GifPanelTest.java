package com.bralerix.inputmethod.keyboard.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.app.Activity;
import android.util.Base64;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.FunContentAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.keyboard.LocalGif;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.request.RequestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The keyboard's GIF panels against a local GIPHY-style server (the SDK stand-in's setting). */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private static final byte[] GIF = Base64.decode(
            "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT);

    private final MockWebServer server = new MockWebServer();
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                synchronized (paths) {
                    paths.add(path);
                }
                if (path.startsWith("/v1/gifs/")) {
                    return new MockResponse().setBody(giphyAnswer());
                }
                if (path.startsWith("/tenor/v1/trending")) {
                    return new MockResponse().setBody("{\"results\":[" + tenorGif("t1") + "," + tenorGif("t2") + "]}");
                }
                if (path.startsWith("/media/")) {
                    return new MockResponse().setBody(new Buffer().write(GIF));
                }
                if (path.startsWith("/gif/tags")) {
                    return new MockResponse().setBody(
                            "{\"errorCode\":0,\"data\":{\"tag_list\":[{\"key\":\"cats\",\"name\":\"Cats\"}]}}");
                }
                return new MockResponse().setBody("{\"errorCode\":0}");
            }
        });
        server.start();
        System.setProperty("giphy.api.url", server.url("/").toString());
        System.setProperty("app.api.url", server.url("/").toString());
        RequestConfig.getInstance().setGifSource(RequestConfig.GifSource.GIPHY);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("giphy.api.url");
        System.clearProperty("tenor.api.url");
        server.shutdown();
    }

    private String giphyAnswer() {
        return "{\"data\":[" + media("g1") + "," + media("g2") + "],"
                + "\"pagination\":{\"total_count\":2,\"count\":2,\"offset\":0},"
                + "\"meta\":{\"status\":200,\"msg\":\"OK\"}}";
    }

    private String media(String id) {
        String gif = server.url("/media/" + id + ".gif").toString();
        String mp4 = server.url("/media/" + id + ".mp4").toString();
        return "{\"type\":\"gif\",\"id\":\"" + id + "\",\"embed_url\":\"https://giphy.example/embed/" + id + "\","
                + "\"images\":{\"fixed_height_downsampled\":{\"url\":\"" + gif + "\",\"width\":\"200\",\"height\":\"100\","
                + "\"media_id\":\"" + id + "\"},\"fixed_width\":{\"url\":\"" + gif + "\",\"width\":\"200\","
                + "\"height\":\"100\",\"mp4\":\"" + mp4 + "\"}}}";
    }

    private String tenorGif(String id) {
        return "{\"id\":\"" + id + "\",\"media\":[{\"tinygif\":{\"url\":\""
                + server.url("/media/" + id + ".gif") + "\",\"dims\":[220,124]}}]}";
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /** The search strip over the keyboard, opened on an empty editor, shows the trending GIFs. */
    @Test
    public void searchStripShowsTheTrendingGifsTheServerSent() throws Exception {
        new ImeTestSupport();
        KeyboardUiUtil.showModule(ModuleType.EXTRA_FB, null);
        GifSearchModule module = KeyboardUiUtil.getModule(ModuleType.EXTRA_FB);
        assertNotNull(module);
        final RecyclerView list = module.view.findViewById(R.id.list_search_res);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(paths.toString(), requested("/v1/gifs/trending?"));
    }

    /** With Tenor as the GIF source, the search strip shows the trending GIFs of the Tenor server set. */
    @Test
    public void searchStripShowsTenorsTrendingGifs() throws Exception {
        System.setProperty("tenor.api.url", server.url("/tenor/").toString());
        RequestConfig.getInstance().setGifSource(RequestConfig.GifSource.TENOR);
        new ImeTestSupport();
        KeyboardUiUtil.showModule(ModuleType.EXTRA_FB, null);
        GifSearchModule module = KeyboardUiUtil.getModule(ModuleType.EXTRA_FB);
        final RecyclerView list = module.view.findViewById(R.id.list_search_res);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(paths.toString(), requested("/tenor/v1/trending?"));
    }

    /**
     * In the fun panel's GIF tab, the first category's GIFs come from the server; tapping one
     * downloads it and commits it into an editor that takes GIFs (commitContent).
     */
    @Test
    public void pickingAGifInThePanelCommitsItIntoTheEditor() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        final List<ContentInfo> received = ime.receiveGifs();

        ime.type(Key.CODE_EMOJI);
        FunModule fun = (FunModule) KeyboardUiUtil.getBoardModule(Module.Group.BOARD).currentModule();
        // The service's own window cannot be shown under Robolectric: the keyboard's views are
        // put in an activity window instead, so that the panel's pager lays out its pages.
        Robolectric.setupActivity(Activity.class).setContentView(fun.view.getRootView());
        ViewGroup tabs = fun.view.findViewById(R.id.bottom_view);
        // Tabs: alphabet, emoji, sticker (left out once Maui is ready), GIF, ...
        int gifTab = MauiManager.getInstance().isMauiReady() ? 2 : 3;
        tabs.getChildAt(gifTab).findViewById(R.id.fun_bottom_image).performClick();
        ShadowLooper.idleMainLooper();

        final RecyclerView[] page = new RecyclerView[1];
        waitFor(() -> {
            layOut(fun.view.getRootView());
            page[0] = findPageWithItems(fun.view);
            return page[0] != null;
        });
        assertTrue(paths.toString(), requested("/v1/gifs/search?"));
        assertEquals(2, page[0].getAdapter().getItemCount());
        page[0].getChildAt(0).performClick();
        waitFor(() -> !received.isEmpty());
        ClipData clip = received.get(0).getClip();
        assertEquals("image/gif", clip.getDescription().getMimeType(0));
        // The committed file is the GIF the server sent for the tapped item.
        File shared = LocalGif.getGifCacheFile4Share(ime.ime, server.url("/media/g1.gif").toString());
        assertEquals(shared.getName(), clip.getItemAt(0).getUri().getLastPathSegment());
        assertArrayEquals(GIF, Files.readAllBytes(shared.toPath()));
    }

    private boolean requested(String prefix) {
        synchronized (paths) {
            for (String path : paths) {
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The layout pass the keyboard window would run (the service has no window under Robolectric). */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static RecyclerView findPageWithItems(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE
                && ((RecyclerView) view).getChildCount() > 0
                && ((RecyclerView) view).getAdapter() instanceof FunContentAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findPageWithItems(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

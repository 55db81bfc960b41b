package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;


import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino.EmPreviewViewWrapper;
import com.drarino.appkit.DatabaseHolder;
import com.drarino.appkit.EmRecognizedKeyword;
import com.drarino.appkit.Plaset;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The content kit from the app's start: the app activates it (drarino.app.id), the app's coming to
 * the foreground opens its session, and its servers (drarino.server.url) are a local server. Each
 * test class runs in its own process, so each starts from a fresh kit.
 */
abstract class ContentKitServer {
    private static final byte[] GIF = "GIF89a-coffee".getBytes();
    private static MockWebServer server;
    static final List<String> requests = new ArrayList<>();

    // one keyword "coffee" with one GIF content "cof1": its thumbnail and medium assets are on the
    // CDN that the kit's config names
    private static final String PLASET = "{'status':'ok','data':{'stream':{'psx':'x1'},"
            + "'topics':{'plaset-reset':{'ttp':600,'plaset':{'id':'ps1','cache_ts':1,'objs':{"
            + "'cos':{'#header':['ct','ras'],'cof1':['gif',['a1','a2']]},"
            + "'ras':{'#header':['co','rw','rh','re','rf'],'a1':['cof1',4,4,'gif','xs'],"
            + "'a2':['cof1',8,8,'gif','m']},"
            + "'xps':{'#header':['cos','dc'],'p1':[['cof1'],'d']},"
            + "'trs':{'#header':['xps','te'],'t1':[[['p1',1.0]],'itcoffee']}}}}}}}";

    // the search answers one GIF content "tea1" with a thumbnail and a medium asset, after an
    // entry "tea0" that has no assets and is left out
    private static final String SEARCH = "{'status':'ok','data':{'cs':'s1','contents':[{'ma':'tea',"
            + "'sc':1,'src':'drarino','xco':'tea0','ct':'gif'},{'ma':'tea',"
            + "'sc':1,'src':'drarino','xco':'tea1','ct':'gif','assets':["
            + "{'ra':'b1','rw':4,'rh':4,'re':'gif','rf':'xs','url':'CDNtea1-xs.gif'},"
            + "{'ra':'b2','rw':8,'rh':8,'re':'gif','rf':'m','url':'CDNtea1-m.gif'}]}]}}";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                synchronized (requests) {
                    requests.add(path + " " + request.getBody().readUtf8());
                }
                if (path.equals("/config")) {
                    return new MockResponse().setBody(
                            "{\"configs\":{\"function_entry_drarino\":\"1\"}}");
                }
                if (path.endsWith("/streams/kconf/_pull")) {
                    return new MockResponse().setBody(("{'status':'ok','data':{'stream':{'psx':'k'},"
                            + "'topics':{'kconf-reset':{'ttp':600,'config':{'id':'k1','kit_props':{"
                            + "'baseCdnUrl':'" + server.url("/cdn/") + "'}}}}}}").replace('\'', '"'));
                }
                if (path.endsWith("/streams/plaset2b/_pull")) {
                    return new MockResponse().setBody(PLASET.replace('\'', '"'));
                }
                if (path.endsWith("/contents/search")) {
                    return new MockResponse().setBody(SEARCH.replace("CDN", server.url("/cdn/").toString())
                            .replace('\'', '"'));
                }
                if (path.startsWith("/cdn/")) {
                    return new MockResponse().setBody(new Buffer().write(GIF));
                }
                return new MockResponse().setBody("{\"status\":\"ok\"}");
            }
        });
        server.start();
        // read when the app starts, before each test
        System.setProperty("drarino.app.id", "test-app");
        System.setProperty("drarino.server.url", "http://" + server.getHostName() + ":" + server.getPort());
        System.setProperty("kikatech.config.url", server.url("/config").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("drarino.app.id");
        System.clearProperty("drarino.server.url");
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }

    static boolean requested(String part) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains(part)) return true;
            }
        }
        return false;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(requests.toString(), condition.call());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> storedContents(String text) {
        List<String> ids = new ArrayList<>();
        Plaset stored = DatabaseHolder.getInstance().readPlaset();
        if (stored == null) return ids;
        for (EmRecognizedKeyword keyword : stored.getTextMatcher().recognizeKeywords(text)) {
            ids.add(keyword.getKeywordString() + ":" + keyword.getPlacements().iterator().next()
                    .getPlacement().getContents().get(0).getContentId());
        }
        return ids;
    }

    /**
     * The app's process starts: the framework creates the manifest's providers with it (Robolectric
     * creates each when first asked for), and an activity comes to the foreground. The kit's
     * session opens then and syncs config and placements into its database.
     */
    static Activity startTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(() -> storedContents("a coffee").size() == 1);
        return activity;
    }

    /**
     * The drarino entry is on in the remote config that the app fetches at its start. After the
     * app's start, the keyboard starts in a messenger's field that takes no suggestions, so the
     * entry stays in view and only the input code hands the typed text on.
     */
    ImeTestSupport startKeyboardInAMessenger() throws Exception {
        waitFor(() -> DrarinoHelper.isDrarinoEnabled());
        Activity messenger = startTheApp();
        ImeTestSupport ime = new ImeTestSupport(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                "com.google.android.apps.messaging");
        messenger.setContentView(ime.ime.getInputView());
        return ime;
    }

    /** Types the keyword and waits until the entry's preview shows its content. */
    static EmPreviewViewWrapper typeKeyword(ImeTestSupport ime) throws Exception {
        ime.type("coffee");
        final EmPreviewViewWrapper[] preview = new EmPreviewViewWrapper[1];
        waitFor(() -> {
            preview[0] = find(ime.ime.getInputView(), EmPreviewViewWrapper.class);
            return preview[0] != null && preview[0].isShowingContent();
        });
        return preview[0];
    }
}

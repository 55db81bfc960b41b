package com.bralerix.inputmethod.keyboard.pop.flash;

import static com.bralerix.TestFixtures.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralerix.TestFixtures;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.mittit.coolkeyboard.emoji.R;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.manager.FlashPopManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashPopTest {
    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("firebase.remoteconfig.url");
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The editor's app is listed for the pop in remote config, "pizza" is a tag of the downloaded
     * tags config, and the server recommends one sticker for it.
     */
    @Test
    public void typedTagOffersTheRecommendedStickerOnlyWithTheSettingOn() throws Exception {
        final byte[] image = TestFixtures.png(4, 4);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.equals("/config")) {
                    return new MockResponse().setBody("{\"entries\":{"
                            + "\"popup_support_applications\":\"[{\\\"package_name\\\":\\\"com.example.editor\\\"}]\","
                            + "\"tags_config_url\":\"" + server.url("/tags") + "\","
                            + "\"tags_config_version_code\":\"1\"}}");
                }
                if (path.equals("/tags")) {
                    return new MockResponse().setBody("{\"tags\":[\"Pizza\"],\"delayWhenTyping\":30}");
                }
                if (path.startsWith("/recommend?source=pizza")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"popupList\":[{\"type\":\"sticker\","
                            + "\"sticker\":{\"key\":\"p1\",\"image\":{\"url\":\"" + server.url("/p1.png")
                            + "\",\"width\":4,\"height\":4,\"size\":" + image.length + "}}}]}}");
                }
                if (path.equals("/p1.png")) {
                    return new MockResponse().setBody(new Buffer().write(image));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        api.start();
        System.setProperty("firebase.remoteconfig.url", server.url("/config").toString());
        waitFor(() -> !FirebaseRemoteConfig.getInstance().getString("tags_config_url").isEmpty());
        PackageInfo editorApp = new PackageInfo();
        editorApp.packageName = "com.example.editor";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(editorApp);

        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        // The tags config is downloaded when the keyboard starts; its typing delay comes with it.
        waitFor(() -> FlashPopManager.getInstance().getHistoryCount() == 30);
        assertEquals(30, FlashPopManager.getInstance().getHistoryCount());

        // Settings > sticker suggestions off: the typed tag asks for nothing.
        FlashPopManager.getInstance().setSuggestionEnabled(false);
        ime.type("pizza");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertFalse(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/recommend")));
        assertFalse(KeyboardPopManager.getInstance().isPopShowing(FlashPop.class));

        FlashPopManager.getInstance().setSuggestionEnabled(true);
        ime.type(Key.CODE_SPACE);
        waitFor(() -> KeyboardPopManager.getInstance().isPopShowing(FlashPop.class));
        assertTrue(KeyboardPopManager.getInstance().isPopShowing(FlashPop.class));
        DraggableRecyclerView list = find(ime.ime.getInputView(), DraggableRecyclerView.class);
        FlashState first = ((FlashRecommendAdapter) list.getAdapter()).getItems().get(0);
        assertEquals(FlashState.Kind.Sticker, first.getType());
        assertEquals(server.url("/p1.png").toString(), first.getText());

        // A drag on the tip strip folds the search to its icon, and a tap on the icon opens it.
        View pop = (View) list.getParent().getParent();
        RecyclerView tips = pop.findViewById(R.id.list_keyword);
        long now = SystemClock.uptimeMillis();
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(pop.findViewById(R.id.search_icon).isShown());
        assertFalse(pop.findViewById(R.id.search_edit_container).isShown());
        pop.findViewById(R.id.search_icon).performClick();
        assertTrue(pop.findViewById(R.id.search_edit_container).isShown());
    }
}

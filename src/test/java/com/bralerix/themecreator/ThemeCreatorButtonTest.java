package com.bralerix.themecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.TestFixtures;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.model.CustomTheme;
import com.bralerix.themecreator.adapter.ThemeEditorPagerAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Button styles from the server: the lock, and the download of an unlocked one. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCreatorButtonTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        final byte[] icon = TestFixtures.png(8, 8);
        // The style's archive: its "data" document, as ButtonInfo(File) reads it.
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipBytes);
        zip.putNextEntry(new ZipEntry("data"));
        zip.write("{\"id\":\"b1\",\"key_normal\":\"#FF112233\",\"key_press\":\"#FF445566\"}".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        final byte[] archive = zipBytes.toByteArray();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.equals("/firebase")) {
                    String styles = "[{\"id\":\"b1\",\"icon\":\"" + server.url("/b1.png")
                            + "\",\"icon_bg_color\":\"#FF202020\",\"download_url\":\"" + server.url("/b1.zip") + "\"}]";
                    return new MockResponse().setBody("{\"entries\":{\"theme_creator_button_styles\":"
                            + org.json.JSONObject.quote(styles) + "}}");
                }
                if (path.equals("/config")) {
                    return new MockResponse().setBody("{\"configs\":{\"diy_button_vip_lock_percent\":\"0\"}}");
                }
                if (path.equals("/b1.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(icon));
                }
                if (path.equals("/b1.zip")) {
                    return new MockResponse().setBody(new Buffer().write(archive));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("firebase.remoteconfig.url", server.url("/firebase").toString());
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeCreatorTest.waitFor(() -> !FirebaseRemoteConfig.getInstance().getString("theme_creator_button_styles").isEmpty());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("firebase.remoteconfig.url");
        System.clearProperty("kikatech.config.url");
        server.shutdown();
    }

    /** Opens the creator on its button page: flat, normal, then the server's style b1. */
    private static ThemeCreatorActivity openButtonPage() {
        ThemeCreatorActivity activity = Robolectric.buildActivity(ThemeCreatorActivity.class,
                ThemeCreatorActivity.createSourceIntent(RuntimeEnvironment.getApplication(), "keyboard")).setup().get();
        ThemeCreatorTest.findPager(activity.findViewById(android.R.id.content)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ThemeEditorPagerAdapter pages(ThemeCreatorActivity activity) {
        return (ThemeEditorPagerAdapter) ThemeCreatorTest.findPager(activity.findViewById(android.R.id.content)).getAdapter();
    }

    @Test
    public void lockedStyleStaysLockedAndAnUnlockedOneIsDownloadedAndApplied() throws Exception {
        // The lock percent defaults to 100: every style after the normal one is locked. Tapping it
        // opens the rewarded-ad unlock, whose button waits for an ad that never comes.
        ThemeCreatorActivity locked = openButtonPage();
        assertEquals(3, ((RecyclerView) pages(locked).getButtonFragment().getView()).getAdapter().getItemCount());
        View item = ThemeCreatorTest.itemAt(pages(locked).getButtonFragment(), 2);
        assertEquals(View.VISIBLE, item.findViewById(R.id.view_custom_theme_button_lock).getVisibility());
        item.findViewById(R.id.view_custom_theme_button_item_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment unlock = (DialogFragment) locked.getSupportFragmentManager()
                .findFragmentByTag("DIYBtnUnlockDialogFragment");
        assertFalse(unlock.getDialog().findViewById(R.id.dialog_custom_theme_background_unlock_button).isEnabled());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(paths.contains("/b1.zip"));
        assertEquals(View.VISIBLE, ThemeCreatorTest.itemAt(pages(locked).getButtonFragment(), 2)
                .findViewById(R.id.view_custom_theme_button_lock).getVisibility());
        unlock.dismiss();
        locked.finish();

        // The server turns the lock off: the style is downloaded, unpacked and saved with the theme.
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        RemoteConfig.getInstance().fetch();
        ThemeCreatorTest.waitFor(() -> "0".equals(RemoteConfig.getInstance().getString("diy_button_vip_lock_percent", "100")));
        final ThemeCreatorActivity activity = openButtonPage();
        item = ThemeCreatorTest.itemAt(pages(activity).getButtonFragment(), 2);
        assertEquals(View.GONE, item.findViewById(R.id.view_custom_theme_button_lock).getVisibility());
        item.findViewById(R.id.view_custom_theme_button_item_button).performClick();
        ThemeCreatorTest.waitFor(() -> pages(activity).getButtonFragment().isCustomized());
        assertTrue(paths.contains("/b1.zip"));
        assertTrue(new File(activity.getFilesDir(), "custom_theme_button_style/b1/data").isFile());

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        CustomTheme saved = ((CustomThemeResources) ThemeManager.getInstance().getTheme()).getCustomTheme();
        assertEquals("b1", saved.getButtonInfo().id);
        assertEquals(2, saved.getKeyBorderStyle());
        assertEquals("#FF112233", saved.getButtonInfo().keyNormal);
    }
}

package com.bralerix.ui;

import static com.bralerix.TestFixtures.find;
import static com.bralerix.TestFixtures.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SingleThemeView;
import com.bralerix.TestFixtures;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.PackApkSupport;
import com.bralerix.application.IMEApplication;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Recommend;
import com.bralerix.model.app.Theme;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.ui.adapter.holder.ThemeHolder;
import com.bralerix.ui.themedetailpop.RecommendThemeWindowActivity;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;
    private final Context app = RuntimeEnvironment.getApplication();

    private void serve(String... bodies) throws Exception {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        api.start();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static final String THEME_JSON = "{\"errorCode\":0,\"data\":{\"key\":\"t1\",\"name\":\"Neon Night\","
            + "\"pkg_name\":\"com.example.theme.neon\","
            + "\"download_url\":\"https://play.google.com/store/apps/details?id=com.example.theme.neon\"}}";

    /** Opened as a store card opens it (LayoutItemAdapter): the theme is fetched by key; download opens its store page. */
    @Test
    public void themeDetailFetchesThemeAndDownloadOpensItsStorePage() throws Exception {
        serve(THEME_JSON);
        Item item = new Item();
        item.key = "t1";
        item.name = "Neon Night";
        item.pkgName = "com.example.theme.neon";
        Intent intent = ThemeDetailActivity.createIntent(app, item, "theme_online", "Hot", 0, "", null);
        final ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, intent)
                .setup().get();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/theme?key=t1", request.getPath());
        final TextView button = activity.findViewById(R.id.button_download);
        waitFor(() -> "Neon Night".equals(activity.itemName) && server.getRequestCount() == 1);
        assertEquals(app.getString(R.string.download), button.getText().toString());

        // the click does nothing until the fetched theme has arrived
        waitFor(() -> {
            button.performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString(), started.getDataString().contains("id=com.example.theme.neon"));
    }

    /** Opened as a store category card opens it (LayoutItemAdapter): its themes come from theme/list; a tap opens one's detail. */
    @Test
    public void categoryListsItsThemesAndATapOpensTheDetail() throws Exception {
        serve("{\"errorCode\":0,\"data\":{\"theme_list\":[{\"key\":\"t1\",\"name\":\"Neon Night\"},"
                + "{\"key\":\"t2\",\"name\":\"Ocean\"}]}}");
        CategoryThemesActivity activity = Robolectric.buildActivity(CategoryThemesActivity.class,
                CategoryThemesActivity.newIntent(app, "c1", "Cute", "home_tag")).setup().get();

        assertEquals("/theme/list?key=c1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        final RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ShadowLooper.idleMainLooper();
        ThemeHolder ocean = (ThemeHolder) list.findViewHolderForAdapterPosition(1);
        View preview = find(ocean.themeView, RatioImageView.class);
        assertTrue(preview.getWidth() > 0);
        assertEquals((int) (preview.getWidth() / SingleThemeView.PREVIEW_RATIO), preview.getHeight());

        ocean.themeView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2", ((Theme) detail.getParcelableExtra("key_theme")).key);
    }

    /** Rule: a theme whose package is on the device shows as downloaded, with no download offered. */
    @Test
    public void themeDetailShowsAnInstalledThemeAsDownloaded() throws Exception {
        serve(THEME_JSON);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.theme.neon";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Theme theme = new Theme();
        theme.key = "t1";
        theme.name = "Neon Night";
        theme.pkg_name = "com.example.theme.neon";
        final ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                ThemeDetailActivity.createIntent(app, theme, "theme_online")).setup().get();

        assertEquals("/theme?key=t1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        final TextView button = activity.findViewById(R.id.button_download);
        waitFor(() -> !button.isEnabled());
        assertFalse(button.isEnabled());
        assertEquals(app.getString(R.string.group_name_down), button.getText().toString());
    }

    /** Opened as ThemeDetailActivity's apply button opens it after applying the theme. */
    @Test
    public void themeTryOpensAnEditorWhileTheTryIsOn() {
        Intent intent = ThemeTryActivity.createIntent(app, "theme", "Neon Night", -1);
        ActivityController<ThemeTryActivity> controller =
                Robolectric.buildActivity(ThemeTryActivity.class, intent).setup();
        ThemeTryActivity activity = controller.get();

        assertTrue(IMEApplication.isInTryActivity);
        View editor = activity.findViewById(R.id.input);
        assertTrue(editor.isFocused());
        controller.pause().stop();
        assertFalse(IMEApplication.isInTryActivity);
    }

    /** Opened as ThemePopManager opens it; tapping the preview opens the theme's download page. */
    @Test
    public void recommendWindowShowsThemeAndTapOpensIt() {
        Theme theme = new Theme();
        theme.key = "t1";
        theme.name = "Neon Night";
        theme.preview = "http://x/neon.png";
        theme.download_url = "https://play.google.com/store/apps/details?id=com.example.theme.neon";
        Intent intent = RecommendThemeWindowActivity.createIntent(app, theme);
        RecommendThemeWindowActivity activity =
                Robolectric.buildActivity(RecommendThemeWindowActivity.class, intent).setup().get();

        activity.findViewById(R.id.iv_theme_preview).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().contains("id=com.example.theme.neon"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opened as the local font screens open it; category 0 lists the local themes (the built-in ones
     * under their section header), and with the keyboard set up a tap applies one.
     */
    @Test
    public void categoryLocalListsTheCategoryAndATapAppliesATheme() throws Exception {
        List<InputMethodInfo> methods = new ArrayList<>();
        for (ResolveInfo service : app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            methods.add(new InputMethodInfo(app, service));
        }
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(methods);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        Intent intent = CategoryLocalActivity.newIntent(app, 0, "My Themes");
        CategoryLocalActivity activity =
                Robolectric.buildActivity(CategoryLocalActivity.class, intent).setup().get();

        assertEquals("My Themes", activity.getTitle().toString());
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        int themes = ThemeManager.getInstance().getBuiltInThemes().size();
        assertTrue(themes > 1);
        assertEquals(themes + 1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String target = ThemeManager.getInstance().getBuiltInThemes().get(1).getThemeKey();
        assertFalse(target.equals(ThemeManager.getInstance().getTheme().getThemeKey()));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(target, ThemeManager.getInstance().getTheme().getThemeKey());
    }

    /** A tap on the toolbar's Edit action puts the local list in edit mode, relabelling the action Done. */
    @Test
    public void categoryLocalEditActionSwitchesToDone() {
        CategoryLocalActivity activity = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 0, "My Themes")).setup().get();
        View toolbar = activity.findViewById(R.id.toolbar);
        findText(toolbar, app.getString(R.string.menu_edit)).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(findText(toolbar, app.getString(R.string.menu_done)));
    }

    @Test
    public void designersListsDesignersFromTheServer() throws Exception {
        serve("{\"errorCode\":0,\"data\":{\"layout_list\":[{\"type\":3,\"title\":\"Top designers\","
                + "\"items\":[{\"key\":\"d1\",\"name\":\"Ann\"},{\"key\":\"d2\",\"name\":\"Bo\"}]}]}}");
        final DesignersActivity activity = Robolectric.buildActivity(DesignersActivity.class).setup().get();

        assertEquals("/designers", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        final RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void launcherDetailShowsLauncherAndDownloadOpensIt() throws Exception {
        serve("{\"errorCode\":0,\"data\":{\"key\":\"l1\",\"name\":\"Nova Launcher\",\"pkg_name\":\"com.example.launcher\"}}");
        Recommend recommend = new Recommend();
        recommend.key = "l1";
        recommend.name = "Nova Launcher";
        recommend.pkgName = "com.example.launcher";
        recommend.downloadUrl = "https://play.google.com/store/apps/details?id=com.example.launcher";
        final LauncherDetailActivity activity = Robolectric.buildActivity(LauncherDetailActivity.class,
                LauncherDetailActivity.createIntent(app, recommend)).setup().get();

        assertEquals("/theme?key=l1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        waitFor(() -> "Nova Launcher".equals(activity.itemName));
        assertEquals("Nova Launcher", activity.itemName);
        activity.findViewById(R.id.button_download).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().contains("id=com.example.launcher"));
    }

    private ThemeDetailActivity openStoreCardDetail() {
        Item item = new Item();
        item.key = "t1";
        item.name = "Neon Night";
        item.pkgName = "com.example.theme.neon";
        return Robolectric.buildActivity(ThemeDetailActivity.class,
                ThemeDetailActivity.createIntent(app, item, "theme_online", "Hot", 0, "", null)).setup().get();
    }

    /** Back runs the exit animation, and its end closes the screen (it used to press back again, forever). */
    @Test
    public void backOnThemeDetailClosesItAfterTheExitAnimation() throws Exception {
        serve(THEME_JSON);
        ThemeDetailActivity activity = openStoreCardDetail();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // Bounded: each task advances the clock to its time, through the animation's frames to its end.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.isFinishing());
    }

    /** The served theme's author: its name in the author row, its icon loaded into the avatar; the preview has its height. */
    @Test
    public void themeDetailShowsTheServedAuthorAndAPreviewOfRealHeight() throws Exception {
        final byte[] icon = TestFixtures.png(8, 8);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/avatar.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(icon));
                }
                return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"key\":\"t1\",\"name\":\"Neon Night\","
                        + "\"pkg_name\":\"com.example.theme.neon\",\"author\":{\"key\":\"d1\",\"name\":\"Ann\","
                        + "\"icon\":\"" + server.url("/avatar.png") + "\"}}}");
            }
        });
        serve();
        ThemeDetailActivity activity = openStoreCardDetail();

        final TextView author = activity.findViewById(R.id.text_author);
        final android.widget.ImageView avatar = activity.findViewById(R.id.image_avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("Ann", author.getText().toString());
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        View preview = activity.findViewById(R.id.image_preview);
        assertTrue(preview.getWidth() > 0);
        assertEquals(preview.getWidth() / 2, preview.getHeight());
    }

    /** A VIP theme whose pack is already downloaded offers Apply, on screen, with no purchase. */
    @Test
    public void vipThemeWithItsPackDownloadedShowsApply() throws Exception {
        String pkg = "com.kikatech.keyboard.theme.vip";
        java.io.File apk = PackApkSupport.build(pkg, "vip", "drawable/keyboard_background.png", "");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("theme.apk"));
            out.write(Files.readAllBytes(apk.toPath()));
            out.closeEntry();
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        serve("{\"errorCode\":0,\"data\":{\"key\":\"v1\",\"name\":\"Gold\",\"pkg_name\":\"" + pkg + "\"}}");
        Intent start = new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD_START");
        start.putExtra("url", server.url("/packs/vip.zip").toString());
        start.putExtra("package_name", pkg);
        Robolectric.buildService(PackThemeDownloadService.class, start).create().startCommand(0, 1);
        waitFor(() -> ThemeManager.getInstance().isOnlineThemeInstalled(pkg));
        assertTrue(ThemeManager.getInstance().isOnlineThemeInstalled(pkg));
        try {
            Theme theme = new Theme();
            theme.key = "v1";
            theme.name = "Gold";
            theme.pkg_name = pkg;
            // As the VIP theme list opens it (ThemeListAdapter).
            ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                    ThemeDetailActivity.createIntent(app, theme, "theme_vip", "VIP", 0, true, true)).setup().get();
            final TextView apply = activity.findViewById(R.id.button_download_directly);
            waitFor(() -> server.getRequestCount() == 2);
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.apply), apply.getText().toString());
            assertTrue(apply.isShown());
        } finally {
            // ThemeManager outlives the test: the pack must not show up in the next test's theme lists.
            ThemeManager.getInstance().getOnlineThemes().remove(ThemeManager.getInstance().getOnlineTheme(pkg));
        }
    }
}

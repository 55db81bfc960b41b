package com.bralerix.ikeyboarduirestruct;

import static com.bralerix.TestFixtures.find;
import static com.bralerix.TestFixtures.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SingleThemeView;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.ui.adapter.ThemeExpandableAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.bralerix.TestFixtures;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.ui.ThemeDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NavigationPagesTest {

    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;

    /**
     * From the launcher the first page lists the server's home (home/page) through
     * LayoutItemAdapter: a section title and its themes; a tap on a theme opens its detail, which
     * fetches that theme.
     */
    @Test
    public void homePageListsTheHomeAndATapOpensTheThemeDetail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        api.start();
        servePage("{\"type\":4,\"title\":\"New\",\"items\":[" + item("a") + "," + item("b") + "]}");

        NavigationActivity activity = launch(app);
        assertEquals("/home/page", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecyclerView list = homeList(activity);
        waitForCount(list, 3);
        assertNotNull(findText(list.findViewHolderForAdapterPosition(0).itemView, "New"));
        // The first card shows its picture in a preview of the theme preview's shape, its name on screen.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        final ImageView preview = find(first, RatioImageView.class);
        TestFixtures.await(() -> preview.getDrawable() != null);
        ShadowLooper.idleMainLooper();
        assertTrue(preview.getWidth() > 0);
        assertEquals((int) (preview.getWidth() / SingleThemeView.PREVIEW_RATIO), preview.getHeight());
        assertTrue(findText(first, "a").getGlobalVisibleRect(new Rect()));
        View theme = list.findViewHolderForAdapterPosition(2).itemView;

        theme.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup();
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request.getPath().endsWith(".png"));
        assertEquals("/theme?key=b", request.getPath());
    }

    /** A section with a link shows its "more", which opens the section's category. */
    @Test
    public void sectionMoreOpensItsCategory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        api.start();
        servePage("{\"type\":4,\"key\":\"c1\",\"title\":\"Cute\",\"url\":\"app://store/categories/c1\","
                + "\"items\":[" + item("a") + "]}");
        NavigationActivity activity = launch(app);
        RecyclerView list = homeList(activity);
        waitForCount(list, 2);
        View more = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_more);
        assertTrue(more.isShown() && more.getWidth() > 0);

        more.performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryThemesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("c1", category.getStringExtra("category_key"));
    }

    /**
     * Opened on the Theme page, as a theme push message opens it, the page lists the theme store
     * (home/theme/page).
     */
    @Test
    public void themePageListsTheThemeStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        api.start();
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"layout_list\":[{\"type\":4,"
                + "\"title\":\"Hot\",\"items\":[" + item("c") + "]}]}}"));

        RecyclerView list = find(openPage(app, "theme"), RecyclerView.class);
        assertEquals("/home/theme/page", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        waitForCount(list, 2);
        assertNotNull(findText(list.findViewHolderForAdapterPosition(1).itemView, "c"));
    }

    /**
     * With the server out of reach, the first page shows the bundled home (error/Pro/home.json)
     * and the Theme page the bundled theme store (error/Pro/theme.json).
     */
    @Test
    public void storePagesShowTheBundledPagesWhenTheServerFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        api.start();
        server.shutdown();

        RecyclerView list = homeList(launch(app));
        waitForCount(list, 2);
        assertNotNull(findText(list.findViewHolderForAdapterPosition(1).itemView, "Blue"));
        // With no picture the card's preview still has a card's height.
        assertTrue(find(list.findViewHolderForAdapterPosition(1).itemView, RatioImageView.class).getHeight() > 0);
        RecyclerView themes = find(openPage(app, "theme"), RecyclerView.class);
        waitForCount(themes, 2);
        assertNotNull(findText(themes.findViewHolderForAdapterPosition(1).itemView, "Red"));
    }

    /**
     * The sticker page lists the groups saved on the device, without the extra group "145" while
     * it may not be shown; the emoji page lists the emoji packages found that are still installed.
     */
    @Test
    public void localPagesListWhatIsOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".sticker2_local_info"))) {
            out.write(("[{\"key\":\"s1\",\"name\":\"Cats\"},{\"key\":\"145\",\"name\":\"Extra\"},"
                    + "{\"key\":\"s2\",\"name\":\"Dogs\"}]").getBytes("UTF-8"));
        }
        install(app, "com.emoji.installed");
        EmojiPackageManager.getInstance().addPackage("com.emoji.installed");
        EmojiPackageManager.getInstance().addPackage("com.emoji.removed");

        ListView stickers = (ListView) openPage(app, "sticker");
        assertEquals(2, stickers.getAdapter().getCount());
        assertEquals("Cats", stickers.getAdapter().getItem(0));
        assertEquals("Dogs", stickers.getAdapter().getItem(1));

        ListView emojis = (ListView) openPage(app, "emoji");
        assertEquals(1, emojis.getAdapter().getCount());
        assertEquals("com.emoji.installed", emojis.getAdapter().getItem(0));
    }

    /**
     * With the tab interstitial on every second click (remote t_c_i 1), the second click on the
     * main screen's tabs asks the ads service for it.
     */
    @Test
    public void tabClicksAskForTheTabInterstitial() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MockWebServer config = TestFixtures.serveConfig("{\"configs\":{\"t_c_i\":\"1\"}}");
        try {
            RemoteConfig.getInstance().fetch();
            TestFixtures.await(() -> "1".equals(RemoteConfig.getInstance().getString("t_c_i", "0")));
        } finally {
            TestFixtures.stopConfig(config);
        }
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(1, ((TextView) tabs.getTabAt(i).getCustomView().findViewById(android.R.id.text1)).getLineCount());
        }
        // Each tab is as wide as its title, so several titles show at once.
        assertTrue(tabs.getTabAt(2).view.getRight() <= tabs.getWidth());

        // Taps near a tab's corner, off its title's letters, count as tab clicks.
        tapCorner(activity, tabs.getTabAt(1).view);
        assertEquals(0, tabAdRequests());
        tapCorner(activity, tabs.getTabAt(2).view);
        assertEquals(1, tabAdRequests());
        assertTrue(tabs.getTabAt(2).isSelected());
    }

    /**
     * A custom theme saved by the theme creator is listed in My Theme's custom section; in edit
     * mode (My Theme's Edit item) its edit button opens the creator on that theme, whose save replaces it.
     */
    @Test
    public void myThemeEditsASavedCustomThemeInTheThemeCreator() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        api.start();
        saveInCreator(ThemeCreatorActivity.createSourceIntent(app, "keyboard"));
        CustomThemeResources saved = (CustomThemeResources) ThemeManager.getInstance().getTheme();
        int count = ThemeManager.getInstance().getCustomThemes().size();

        // My Theme as the theme promo button opens it; its Edit item turns on edit mode.
        CategoryLocalActivity activity = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 0, app.getString(R.string.local_button_text,
                        app.getString(R.string.title_theme)))).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ThemeExpandableAdapter.class) != null);
        activity.findViewById(R.id.edit).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The custom section comes first: its header, then the custom themes in saved order.
        int row = 1 + ThemeManager.getInstance().getCustomThemes().indexOf(saved);
        View preview = find(list.findViewHolderForAdapterPosition(row).itemView, RatioImageView.class);
        assertEquals((int) (preview.getWidth() / SingleThemeView.PREVIEW_RATIO), preview.getHeight());
        View edit = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.edit_button_action);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeCreatorActivity.class.getName(), next.getComponent().getClassName());
        saveInCreator(next);
        assertEquals(count, ThemeManager.getInstance().getCustomThemes().size());
        assertSame(saved.getCustomTheme(), ((CustomThemeResources) ThemeManager.getInstance().getTheme()).getCustomTheme());
    }

    /**
     * Opened as the keyboard menu's settings card opens it, on the running main screen (a single
     * task, so the open arrives as a new intent), the drawer opens; its Settings and About entries
     * open those screens.
     */
    @Test
    public void settingsIntentOpensTheDrawerWithSettingsAndAbout() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        NavigationActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent intent = NavigationActivity.createIntent(app, "keyboard_setting");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ACTION_OPEN_DRAWER", true);
        controller.newIntent(intent);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.drawer_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        activity.findViewById(R.id.drawer_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutActivity.class, about).setup();
    }

    /** From the launcher, the Sound tab lists Sound Off, Default and the four built-in sounds. */
    @Test
    public void soundTabListsTheSounds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        TabLayout.Tab sound = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (app.getString(R.string.title_sound).equals(tabs.getTabAt(i).getText())) {
                sound = tabs.getTabAt(i);
            }
        }
        // Selected without a click, so the tab interstitial's click count is left as it was.
        sound.select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        waitForCount(list, 6);
    }

    private static void saveInCreator(Intent intent) {
        ThemeCreatorActivity creator = Robolectric.buildActivity(ThemeCreatorActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The app's event log lines of interstitial requests for the "tab" placement. */
    private static int tabAdRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            if (item.msg.startsWith("tab/ad_request/")) {
                n++;
            }
        }
        return n;
    }

    private static void tapCorner(NavigationActivity activity, View tab) {
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The started server answers home/page with these sections and each picture with a PNG. */
    private void servePage(final String sections) {
        final byte[] picture = TestFixtures.png(8, 8);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(picture));
                }
                if (request.getPath().equals("/home/page")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"layout_list\":[" + sections + "]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** Opens the screen as a push message for the page does and returns the page's view. */
    private static View openPage(Context app, String page) {
        Intent intent = NavigationActivity.createIntent(app, "push_notif");
        intent.putExtra("currentFragment", page);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content).getView();
    }

    private static NavigationActivity launch(Context app) {
        return Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** The list of the page shown below the tabs. */
    private static RecyclerView homeList(NavigationActivity activity) {
        ShadowLooper.idleMainLooper();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content).getView();
        return find(page, RecyclerView.class);
    }

    private String item(String key) {
        return "{\"key\":\"" + key + "\",\"name\":\"" + key + "\",\"url\":\"app://store/themes/" + key
                + "\",\"pkg_name\":\"com.theme." + key + "\",\"image\":\"" + server.url("/" + key + ".png") + "\"}";
    }

    private static void install(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 400 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }
}

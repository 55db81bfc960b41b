package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.emojiegg.EmojiEgg;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.questionnaire.QuestionnaireActivity;
import com.bralerix.questionnaire.QuestionnaireSettings;
import com.bralerix.rate.RateManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.shortcut.ShortcutThemeStoreActivity;
import com.bralerix.util2.PrefUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private String oldBase;

    @Before
    public void setUp() {
        // The pictures of the image emoji style are not in this build (as in EmojiPanelTest); the
        // keyboard keeps the style it first reads, so it is set before any test starts it.
        PrefUtils.putString(app, "list_emoji_style1", "System");
    }

    @After
    public void tearDown() throws Exception {
        if (oldBase != null) System.setProperty("app.api.url", oldBase);
        if (server != null) server.shutdown();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RateActivity openRateScreen() {
        Activity host = host();
        RateManager.getInstance().tryShowRateDialog(host, "rate_hide_kb_theme");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(RateActivity.class, intent).setup().get();
    }

    /** Offered by RateManager once the keyboard has shown; five stars open the app's store page. */
    @Test
    public void rateWithFiveStarsOpensTheStorePageAndIsNotOfferedAgain() {
        RateManager.getInstance().markKeyboardHasShown(app);
        RateActivity activity = openRateScreen();

        activity.findViewById(R.id.iv_star5).performClick();
        activity.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + app.getPackageName()));

        Activity again = host();
        RateManager.getInstance().tryShowRateDialog(again, "rate_hide_kb_theme");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Rules: no rate screen before the keyboard has shown; fewer than five stars only thank. */
    @Test
    public void rateRules() {
        Activity host = host();
        RateManager.getInstance().tryShowRateDialog(host, "rate_hide_kb_theme");
        assertNull(shadowOf(host).getNextStartedActivity());

        RateManager.getInstance().markKeyboardHasShown(app);
        RateActivity activity = openRateScreen();
        assertFalse(activity.findViewById(R.id.btn_rate).isClickable());
        activity.findViewById(R.id.iv_star4).performClick();
        activity.findViewById(R.id.btn_rate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_thanks).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_star).getVisibility());
    }

    /** Opened from the DIY screen; the survey page loads behind the instruction dialog, begin shows it. */
    @Test
    public void questionnaireLoadsTheSurveyAndBeginShowsIt() {
        Activity host = host();
        QuestionnaireActivity.start(host, "diy");
        Intent intent = shadowOf(host).getNextStartedActivity();
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(app.getString(R.string.survey_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        MaterialDialog dialog = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getCustomView().findViewById(R.id.btn_begin).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(QuestionnaireSettings.isSurveySubmitted(app));
    }

    /** A sticker shared to Messenger from the keyboard goes through this screen to Messenger's composer. */
    @Test
    public void messageShareSendsTheStickerToMessenger() throws Exception {
        new ImeTestSupport();
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        File sticker = new File(app.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }

        GifShareUtils.shareImageToPackage(app, "com.facebook.orca", sticker.getPath(), "", 2, "image/png");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageShareActivity.class.getName(), intent.getComponent().getClassName());
        MessageShareActivity activity = Robolectric.buildActivity(MessageShareActivity.class, intent).create().get();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("image/png", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(sent.getStringExtra("com.facebook.orca.extra.METADATA").contains("sticker"));
        assertTrue(activity.isFinishing());
    }

    /** With no ad loaded for its placement, the ad page closes at once. */
    @Test
    public void interstitialWithoutAnAdClosesAtOnce() throws Exception {
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class,
                InterstitialActivity.createIntent(app, "exit_ad", 1, "exit_interstitial")).create().get();
        assertTrue(activity.isFinishing());
    }

    /** Each About row shows its text, and a finger tap on it starts what its click handler opens. */
    @Test
    public void aboutRowsShowTheirTextAndOpenWhatTheyNameOnATap() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app))
                .setup().get();

        assertEquals("3.4.1660(1660)", ((TextView) activity.findViewById(R.id.version_num_tv)).getText().toString());
        int[] rows = {R.id.about_rating_btn, R.id.about_share_btn, R.id.about_follow_us_btn, R.id.about_update_btn,
                R.id.about_business_btn, R.id.about_acknowledgement_btn};
        int[] texts = {R.string.about_rating, R.string.text_share, R.string.about_follow_us, R.string.update,
                R.string.about_email_title, R.string.about_acknowledgement};
        String[] opens = {"id=com.mittit.coolkeyboard.emoji", Intent.ACTION_CHOOSER, "fb://page/",
                "id=com.mittit.coolkeyboard.emoji", "mailto:business@example.com", "/thanks.html"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = activity.findViewById(rows[i]);
            assertEquals(app.getString(texts[i]), ((TextView) row.getChildAt(0)).getText().toString());
            int[] at = new int[2];
            row.getLocationInWindow(at);
            float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opens[i], started);
            assertTrue(opens[i], (started.getAction() + " " + started.getDataString()).contains(opens[i]));
        }
    }

    /** Opened from the status notification's "never" action; OK stores the never-again choice. */
    @Test
    public void statusesConfirmNeverStoresTheChoiceOnOk() {
        Intent intent = new Intent(app, StatusesConfirmNeverActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatusesConfirmNeverActivity activity =
                Robolectric.buildActivity(StatusesConfirmNeverActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefUtils.getBoolean(app, "pref_never_hint_status_again", false));
        assertTrue(activity.isFinishing());
    }

    /** The store behind the home-screen shortcut: a theme tab listing store themes and a launcher tab. */
    @Test
    public void shortcutThemeStoreListsThemesFromTheServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/theme/list")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"themes\":["
                            + "{\"key\":\"t1\",\"name\":\"Neon\",\"pkg_name\":\"com.example.theme.neon\"},"
                            + "{\"key\":\"t2\",\"name\":\"Ocean\",\"pkg_name\":\"com.example.theme.ocean\"}]}}");
                }
                return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"recommend_list\":[]}}");
            }
        });
        server.start();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());

        ShortcutThemeStoreActivity activity = Robolectric.buildActivity(ShortcutThemeStoreActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Theme", tabs.getTabAt(0).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_content);
        final RecyclerView list = pager.getChildAt(0).findViewById(R.id.rv_content_themes);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Scrolled to its end, the theme grid asks for the next page and grows from 12 to 15; an empty
     * page restarts at page 1 without repeats.
     */
    @Test
    public void shortcutThemeGridPagesToItsEndAndRestartsAtPageOneWithoutRepeats() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                int count = !request.getPath().startsWith("/theme/list") ? 0
                        : request.getPath().contains("page=1&") ? 12 : request.getPath().contains("page=2&") ? 3 : 0;
                StringBuilder themes = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    String key = (count == 12 ? "a" : "b") + i;
                    themes.append(i == 0 ? "" : ",").append("{\"key\":\"").append(key)
                            .append("\",\"name\":\"").append(key).append("\",\"pkg_name\":\"com.example.theme.").append(key).append("\"}");
                }
                return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"themes\":[" + themes + "],\"recommend_list\":[]}}");
            }
        });
        server.start();
        oldBase = RequestConfig.getInstance().getApiBaseUrl();
        System.setProperty("app.api.url", server.url("/").toString());

        ShortcutThemeStoreActivity activity = Robolectric.buildActivity(ShortcutThemeStoreActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        final RecyclerView list = pager.getChildAt(0).findViewById(R.id.rv_content_themes);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        dragToTheEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(15, list.getAdapter().getItemCount());
        dragToTheEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** Drags the list up until its last item shows, each drag settling before the next. */
    private static void dragToTheEnd(RecyclerView list) {
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        for (int i = 0; i == 0 || i < 20 && grid.findLastVisibleItemPosition() + 1 < list.getAdapter().getItemCount(); i++) {
            long now = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y - 200, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - 200, 0));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the drag's fling settles
        }
    }

    /**
     * The first time the keyboard draws its emoji key, the egg sweeps over it once; entering the
     * emoji panel ends the egg for good.
     */
    @Test
    public void emojiKeyShowsTheEggUntilTheEmojiPanelIsEntered() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        View keyboard = KeyboardUiUtil.getKeyboardView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, keyboard.getWidth()), Math.max(1, keyboard.getHeight()),
                Bitmap.Config.ARGB_8888);
        keyboard.draw(new Canvas(bitmap));
        assertTrue(EmojiEgg.isEggActive());
        assertEquals(1, PrefUtils.getInt(app, "pref_emoji_egg_show_count"));

        ime.type(Key.CODE_EMOJI);
        assertFalse(EmojiEgg.shouldShowEgg());
    }
}

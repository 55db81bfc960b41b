package com.android.inputmethod.latin.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.navigation.dict.NavigationDictBuilder;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.mittit.coolkeyboard.emoji.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NavigationSuggestionTest {
    private static final String CHROME = "com.android.chrome";
    /**
     * The app config's navigation section (AppConfig.navigationConfig), under the names the model
     * declares. The config is kept for the app's life, so every test here serves the same one.
     */
    private static final String CONFIG = "{\"local_navigation_config\":{\"max_size\":20}}";

    private MockWebServer server;
    private ImeTestSupport ime;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.api.url");
        if (server != null) {
            server.shutdown();
        }
    }

    /** The app is a browser: it opens http addresses. */
    private static void installBrowser(String packageName) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = packageName;
        browser.activityInfo.name = packageName + ".Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
    }

    /**
     * The keyboard shown on Chrome's address field, with the app's server (its base address
     * setting) answering the app config with data, written as the model classes declare it.
     */
    private void openAddressField(final String data) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/app/config")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":" + data + "}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("app.api.url", server.url("/").toString());
        installBrowser(CHROME);
        ime = new ImeTestSupport(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, CHROME);
        // On a device the keyboard's window holds the input view once shown; here an activity's
        // window holds it, so the bars above the keys are laid out.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        // The config is answered in the background; the keyboard's navigation is on once it has
        // arrived.
        waitFor(() -> NavigationManager.getInstance().isEnabled(), 400);
    }

    /** The item of the navigation bar that shows domain, or null. */
    private View offeredItem(String domain) {
        View bar = ime.ime.getInputView().findViewById(R.id.navigation_suggestions);
        ArrayList<View> found = new ArrayList<>();
        if (bar != null) {
            bar.findViewsWithText(found, domain, View.FIND_VIEWS_WITH_TEXT);
        }
        for (View view : found) {
            if (view.isShown() && domain.contentEquals(((TextView) view).getText())) {
                return (View) view.getParent();
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * The user visits a page: each time the user comes back to the address field, the browser
     * shows the page's address in it, selected, until the navigation bar offers the site's
     * domain. The keyboard learns the domain from the field, and builds it into its navigation
     * dictionary when the input ends, in the background.
     */
    private void visitUntilOffered(String page, String domain) throws Exception {
        ime.editor.setText(page);
        ime.editor.selectAll();
        for (int i = 0; i < 40 && offeredItem(domain) == null; i++) {
            ime.restartInput();
            waitFor(() -> offeredItem(domain) != null, 50);
        }
        assertNotNull(domain + " not offered", offeredItem(domain));
    }

    @Test
    public void theServedNavigationConfigLetsTheKeyboardLearnAVisitedSite() throws Exception {
        openAddressField(CONFIG);
        visitUntilOffered("https://github.com/", "Github.com");
    }

    @Test
    public void visitedSitesAreOfferedTheFirstLettersPickOneAndATapCommitsIt() throws Exception {
        openAddressField(CONFIG);
        visitUntilOffered("https://github.com/", "Github.com");
        visitUntilOffered("https://wikipedia.org/", "Wikipedia.org");
        // Back on the empty field, the user types the first letters of one of the sites.
        ime.editor.setText("");
        ime.restartInput();
        ime.type("gi");
        waitFor(() -> offeredItem("Wikipedia.org") == null && offeredItem("Github.com") != null, 200);
        assertNull(offeredItem("Wikipedia.org"));
        offeredItem("Github.com").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("github.com", ime.text());
    }

    @Test
    public void typingAnAddressOffersMatchingSitesButNotBlackListedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The local navigation dictionary, built from typed domains by the program's builder.
        File domains = new File(context.getCacheDir(), "domains.txt");
        try (FileWriter writer = new FileWriter(domains)) {
            writer.write("google.com\ngithub.com\nwikipedia.org\n");
        }
        NavigationDictBuilder.buildNavigationDict(domains,
                NavigationManager.getLocalNavigationFile(context), 0);
        // The word table's header carries the dictionary's version.
        assertTrue(new String(Files.readAllBytes(NavigationManager.getLocalNavigationFile(context).toPath()),
                StandardCharsets.ISO_8859_1).contains("version\u0000\u000235"));

        openAddressField(CONFIG);
        WordEngine engine = InputManager.getInstance().getSuggestEngine();
        // As KeyboardUiUtil does when the subtype's locale is applied.
        InputManager.getInstance().setLocale(Locale.US, new SettingsReader());
        // The dictionaries are loaded on the facilitator's own thread; the navigation one then
        // announces itself. The editor state is read again when the user comes back to the
        // field, once the config has arrived.
        for (int i = 0; i < 800 && !engine.getLocaleName().contains("navigation=NavigationManager(available)"); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 400 && !NavigationState.isBlockedFeature(); i++) {
            Thread.sleep(20);
            ime.restartInput();
        }
        // The gate that sends typing to the navigation lookup (InputHelper.postUpdate).
        assertTrue(NavigationState.isBlockedFeature());

        ime.type("g");
        assertEquals("[Google.com, Github.com]", offered(engine).toString());

        // The user removes a site from the navigation bar: it lands in the black list.
        engine.getBlacklist().add("Github.com");
        ime.type("i");
        assertEquals("[]", offered(engine).toString());
        ime.type(-5);
        assertEquals("[Google.com]", offered(engine).toString());
    }

    /** What InputHelper.requestSuggestions computes for the word being typed. */
    private static List<String> offered(WordEngine engine) {
        String word = InputManager.getInstance().getConnection().getCurrentWord();
        SuggestionInfo info = engine.getSuggestionsForText(word, false, false, null, new int[0], 0);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) {
            words.add(info.wordAt(i).word);
        }
        return words;
    }
}

package com.android.inputmethod.latin.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;

import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.navigation.dict.NavigationDictBuilder;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.model.app.ResultData;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class NavigationSuggestionTest {

    @Test
    public void typingAnAddressOffersMatchingSitesButNotBlackListedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // An app config with a navigation section, as the server sends it.
        AppConfig config = new AppConfig();
        config.navigationConfig = new NavigationConfig();
        config.navigationConfig.maxSize = 20;
        ResultData<AppConfig> body = new ResultData<>();
        body.data = config;
        AppConfigCache.getInstance().onResponse(null, Response.success(body));

        // The editor's app is a browser: it opens http addresses.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.editor";
        browser.activityInfo.name = "com.example.editor.Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);

        // The local navigation dictionary, built from typed domains by the program's builder.
        File domains = new File(context.getCacheDir(), "domains.txt");
        try (FileWriter writer = new FileWriter(domains)) {
            writer.write("google.com\ngithub.com\nwikipedia.org\n");
        }
        NavigationDictBuilder.buildNavigationDict(domains,
                NavigationManager.getLocalNavigationFile(context), 0);

        ImeTestSupport ime = new ImeTestSupport(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        WordEngine engine = InputManager.getInstance().getSuggestEngine();
        // As KeyboardUiUtil does when the subtype's locale is applied.
        InputManager.getInstance().setLocale(Locale.US, new SettingsReader());
        // The dictionaries are loaded on the facilitator's own thread; the navigation one then
        // announces itself and the editor state is read on the main thread.
        for (int i = 0; i < 800 && !engine.getLocaleName().contains("navigation=NavigationManager(available)"); i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 400 && !NavigationManager2.isBlockedFeature(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The gate that sends typing to the navigation lookup (InputHelper.postUpdate).
        assertTrue(NavigationManager2.isBlockedFeature());

        ime.type("g");
        assertEquals("[Google.com, Github.com]", offered(engine).toString());

        // The user removes a site from the navigation bar: it lands in the black list.
        engine.getBlacklist().add("Github.com");
        ime.type("i");
        assertEquals("[]", offered(engine).toString());
        ime.type(-5);
        assertEquals("[Google.com]", offered(engine).toString());
    }

    /**
     * What InputHelper.requestSuggestions computes for the word being typed. It sends this to
     * its listeners only once a keyboard layout is loaded, which is not the case here.
     */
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

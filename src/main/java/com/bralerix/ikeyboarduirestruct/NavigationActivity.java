package com.bralerix.ikeyboarduirestruct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bralerix.manager.TabAdManager;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.shortcut.LauncherFragment;
import com.bralerix.sound.ui.fragment.SoundHomeFragment;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.ui.fragment.HomeFragment;
import com.bralerix.ui.fragment.LocalEmojiFragment;
import com.bralerix.ui.fragment.LocalStickerFragment;
import com.bralerix.ui.fragment.LocalThemeFragment;
import com.bralerix.ui.fragment.tab.TabLayoutStyler;
import com.bralerix.util.SilentPushHelper;
import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's main screen: a tab per store page, the selected page shown below the tabs.
 * Callers name the place they open it from; the "currentFragment" extra (as push messages set it)
 * picks the first page, the store home when absent or unknown; a later open that names a page
 * selects it on the running screen. An open from a silent push reminder
 * ("from_silent_push") counts as that reminder's click; the first open is the first use that the
 * reminders count their days from. A tab click may show the tab interstitial. The drawer holds
 * Settings and About; it opens when an open sets the "ACTION_OPEN_DRAWER" extra.
 */
public class NavigationActivity extends BaseActivity {
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_CURRENT_FRAGMENT = "currentFragment";

    /** Page keys, in tab order; "fonts" and "sound" only while their modules are supported. */
    static final String[] PAGES = {"home", "theme", "sticker", "emoji", "fonts", "sound", "local", "launcher"};

    private TabLayout tabs;
    private List<String> pages;

    public static Intent newIntent(Context context, String source) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    public static Intent createIntent(Context context, String source) {
        return newIntent(context, source);
    }

    /** The app's theme, so that the tabs find their colours through ThemeInflater. */
    @Override
    public int getThemeStyle() {
        return R.style.AppTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("from_silent_push", false)) {
            SilentPushHelper.setPushNoClickCount(this, 0);
        }
        if (SilentPushHelper.getLastUsedTime(this) == 0) {
            SilentPushHelper.updateLastUsedTime(this);
        }
        setContentView(R.layout.activity_navigation);
        tabs = findViewById(R.id.tl_tab);
        String[] titles = {getString(R.string.title_home), getString(R.string.title_theme), getString(R.string.title_sticker),
                getString(R.string.title_emoji), getString(R.string.title_font), getString(R.string.title_sound),
                getString(R.string.local_button_text, getString(R.string.title_theme)),
                getString(R.string.title_launcher)};
        pages = new ArrayList<>();
        for (int i = 0; i < PAGES.length; i++) {
            if ((!PAGES[i].equals("fonts") || Font.isSupport()) && (!PAGES[i].equals("sound") || Sound.isSupport())) {
                tabs.addTab(tabs.newTab().setText(titles[i]), false);
                pages.add(PAGES[i]);
            }
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.navigation_content, createPage(pages.get(tab.getPosition())))
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int page = pages.indexOf(getIntent().getStringExtra(EXTRA_CURRENT_FRAGMENT));
        tabs.getTabAt(Math.max(page, 0)).select();
        TabLayoutStyler.setupTabs(tabs);
        TabLayoutStyler.setupTabsWithListener(tabs, v -> TabAdManager.getInstance().onTabClicked());
        findViewById(R.id.drawer_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.drawer_about).setOnClickListener(v -> startActivity(AboutActivity.createIntent(this)));
        openDrawerIfAsked(getIntent());
    }

    /** The screen is a single task: later opens (push messages, the keyboard's settings card) come here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int page = pages.indexOf(intent.getStringExtra(EXTRA_CURRENT_FRAGMENT));
        if (page >= 0) {
            tabs.getTabAt(page).select();
        }
        openDrawerIfAsked(intent);
    }

    private void openDrawerIfAsked(Intent intent) {
        if (intent.getBooleanExtra("ACTION_OPEN_DRAWER", false)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        }
    }

    private static Fragment createPage(String key) {
        switch (key) {
            case "sticker":
                return new LocalStickerFragment();
            case "emoji":
                return new LocalEmojiFragment();
            case "local":
                return new LocalThemeFragment();
            case "fonts":
                return Font.getInstance().getBaseCategoryFragment();
            case "sound":
                return SoundHomeFragment.newInstance();
            case "launcher":
                return LauncherFragment.newInstance();
            case "theme":
                return HomeFragment.newInstance("theme_online");
            default:
                return HomeFragment.newInstance("home");
        }
    }
}

/*
 * Shows one local content category in a single fragment, chosen by an integer extra, under a
 * toolbar whose edit item switches that fragment's edit mode. When the theme category (0) arrives
 * with the show-try extra, each resume posts a delayed tryRunnable. That runnable opens either the
 * setup wizard or the theme try screen, and it arms a questionnaire or a rate prompt for the next
 * onResume. The pending flags are shared between the runnable and onResume: the questionnaire
 * wins, and the rate dialog is shown at most once per instance. An EventBus subscription, held
 * from onCreate to onDestroy, also opens the try screen when the keyboard reports it has been
 * activated.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.questionnaire.QuestionnaireActivity;
import com.bralerix.questionnaire.QuestionnaireSettings;
import com.bralerix.rate.RateManager;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.ui.fragment.LocalEmojiFragment;
import com.bralerix.ui.fragment.LocalStickerFragment;
import com.bralerix.ui.fragment.LocalThemeFragment;
import com.bralerix.util2.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryLocalActivity extends BaseActivity {
    /**
     * Page name returned by getPageName; it stays null when the intent lacks a category or title,
     * or when the category is outside 0–4.
     */
    private String categoryKey;
    private BaseFragment currentFragment;
    /**
     * Set only for category 0 with the show-try extra, by onCreate or onNewIntent; tryRunnable
     * clears it, so one request gives one delayed run.
     */
    private boolean showTryOnResume = false;
    /**
     * Armed by tryRunnable and consumed by the next onResume, which launches the questionnaire.
     */
    private boolean pendingQuestionnaire = false;
    /**
     * Once true it blocks the rate dialog for the rest of this instance's life.
     */
    private boolean questionnaireShown = false;
    private boolean ratePending = false;
    /**
     * Cleared when the rate dialog is requested, so the prompt is tried at most once per instance.
     */
    private boolean rateEnabled = true;

    /**
     * The intent does not carry extra_show_try, so callers who want the try screen must add it.
     * NEW_TASK allows launching from a non-activity context.
     */
    public static Intent newIntent(Context context, int category, String title) {
        Intent intent = new Intent(context, CategoryLocalActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * When createFragment returns null, nothing is committed and currentFragment becomes null,
     * which turns the edit menu item into a no-op. commitAllowingStateLoss lets the replace go
     * through even after state has been saved.
     */
    private void showCategoryFragment(int category) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        currentFragment = createFragment(category);
        if (currentFragment != null) {
            fragmentTransaction
                    .replace(R.id.fragment_container, currentFragment,
                            currentFragment.getTag())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Mapping: 0 theme, 1 emoji, 2 sticker, 3 the Sound module's fragment, 4 the Font module's
     * fragment, but only when Font.isSupport() is true; any other value gives null.
     */
    private BaseFragment createFragment(int category) {
        BaseFragment baseFragment = null;
        switch (category) {
            case 0:
                baseFragment = new LocalThemeFragment();
                break;
            case 1:
                baseFragment = new LocalEmojiFragment();
                break;
            case 2:
                baseFragment = new LocalStickerFragment();
                break;
            case 3:
                baseFragment = Sound.getInstance().getBaseFragment();
                break;
            case 4:
                if (Font.isSupport()) {
                    baseFragment = Font.getInstance().getBaseFragment();
                }
                break;
            default:
                break;
        }
        return baseFragment;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        // If nothing sits under this activity in its task (for example after a NEW_TASK launch),
        // the navigation screen is opened first so that back does not leave the app.
        if (isTaskRoot()) {
            startActivity(NavigationActivity.newIntent(this, "keyboard_theme_manage"));
        }
        finish();
    }

    @Override
    public int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_category_local);
        EventBus.getDefault().register(this);
        // These defaults make a missing intent fail the check below, which leaves the screen
        // without a toolbar setup or a fragment.
        int category = -1;
        String title = "";
        boolean showTry = false;
        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getIntExtra("extra_category", -1);
            title = intent.getStringExtra("extra_title");
            showTry = intent.getBooleanExtra("extra_show_try", false);
        }
        if (category != -1 && !TextUtils.isEmpty(title)) {
            switch (category) {
                case 0:
                    categoryKey = "LocalTheme";
                    break;
                case 1:
                    categoryKey = "LocalEmoji";
                    break;
                case 2:
                    categoryKey = "LocalSticker";
                    break;
                case 3:
                    categoryKey = "LocalSound";
                    break;
                case 4:
                    categoryKey = "LocalFont";
                    break;
                default:
                    break;
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Auto-mirroring flips the up arrow in right-to-left layouts; the icon exists here
            // because setDisplayHomeAsUpEnabled ran just before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toolbar.getNavigationIcon().setAutoMirrored(true);
            }
            setTitle(title);
            showCategoryFragment(category);
            if (category == 0 && showTry) {
                showTryOnResume = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Since registration lasts until onDestroy, it can fire while the
     * activity is stopped; it is ignored while input method setup is still required.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.KEYBOARD_ACTIVED) {
            if (InputMethodSetupManager.needsInputMethodSetup(this)) {
                return;
            }
            startActivity(ThemeTryActivity.createIntent(this, "theme"));
        }
    }

    /**
     * Only re-arms the try flag for category 0. The fragment and title shown keep the values from
     * onCreate, even if the new intent names another category.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int category = intent.getIntExtra("extra_category", -1);
            boolean showTry = intent.getBooleanExtra("extra_show_try", false);
            if (category == 0 && showTry) {
                showTryOnResume = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.edit) {
            if (currentFragment != null) {
                String s;
                if (item.getTitle().toString().equals(getString(R.string.menu_edit))) {
                    s = getResources().getString(R.string.menu_done);
                    currentFragment.setEditMode(true);
                } else {
                    s = getResources().getString(R.string.menu_edit);
                    currentFragment.setEditMode(false);
                }
                SpannableString spanStr = new SpannableString(s);
                spanStr.setSpan(new ForegroundColorSpan(
                                ThemeInflater.getInstance(this).getColor(R.attr.accent_color)), 0,
                        s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                item.setTitle(spanStr);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showTryOnResume) {
            // Removing before posting keeps repeated resumes within the 500 ms delay down to one
            // pending run.
            removeCallbacks(tryRunnable);
            postDelayed(tryRunnable, 500);
        }
        // The count and day are saved before launching, so tryRunnable's limits see this showing.
        // Example: a count of 2 becomes 3, which fails the < 3 check, and no further questionnaire
        // is armed.
        if (pendingQuestionnaire) {
            pendingQuestionnaire = false;
            questionnaireShown = true;
            Context context = getApplicationContext();
            int showCount = QuestionnaireSettings.getDiyShownCount(context);
            String today = DateUtils.getCurrentDate();
            QuestionnaireSettings.setDiyShownCount(context, showCount + 1);
            QuestionnaireSettings.setDiyShowDay(context, today);
            QuestionnaireActivity.start(this, "diy");
        } else if (ratePending && rateEnabled && !questionnaireShown) {
            ratePending = false;
            rateEnabled = false;
            RateManager.getInstance().tryShowRateDialog(this, "rate_hide_kb_theme");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return categoryKey;
    }

    public boolean isQuestionnaireShown() {
        return questionnaireShown;
    }

    /**
     * Runs 500 ms after a resume. It sets the flags before the isFinishing check, so they are
     * armed even when no screen is opened. The questionnaire needs four things: the DIY entry
     * enabled, no survey submitted, fewer than 3 showings, and a last show day different from
     * today. Both launched screens return to this activity's onResume, which then acts on the
     * flags.
     */
    private Runnable tryRunnable = new Runnable() {
        @Override
        public void run() {
            showTryOnResume = false;
            ratePending = true;
            if (QuestionnaireSettings.isDiyEntryEnabled()) {
                Context context = getApplicationContext();
                if (!QuestionnaireSettings.isSurveySubmitted(context)
                        && QuestionnaireSettings.getDiyShownCount(context) < 3) {
                    String saveDay = QuestionnaireSettings.getDiyShowDay(context);
                    if (!DateUtils.getCurrentDate().equals(saveDay)) {
                        pendingQuestionnaire = true;
                    }
                }
            }
            if (isFinishing()) {
                return;
            }
            // The wizard is started with step argument 3 when input method setup is still needed;
            // otherwise the try screen opens with "category_local" as its source.
            if (InputMethodSetupManager.needsInputMethodSetup(CategoryLocalActivity.this)) {
                SetupWizardDialogActivity.start(CategoryLocalActivity.this, 3);
            } else {
                startActivity(ThemeTryActivity.createIntent(CategoryLocalActivity.this, "theme", "category_local"));
            }
        }
    };
}

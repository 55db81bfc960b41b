/*
 * Shows a remote survey page in a WebView behind an instruction dialog, and logs how users reach
 * and leave it. start launches the activity with a position tag. onCreate begins loading the
 * survey URL while the toolbar, progress bar and WebView stay hidden, then shows the dialog. Begin
 * reveals the views and marks the survey as submitted, while Close or cancelling ends the
 * activity. showViews and the page clients share surveyShown and loadFailed, so the survey-show
 * event is logged at most once, and only after the survey URL itself has loaded in a visible
 * WebView.
 */
package com.bralerix.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.search.SearchHtmlBuilder;
import com.bralerix.ui.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuestionnaireActivity extends BaseActivity {

    private Toolbar toolbar;
    private View topDivider;
    private ProgressBar progressBar;
    private WebView webView;

    private MaterialDialog instructionDialog;

    /**
     * Caller-supplied tag from the start intent, passed along with every logged event; it is null
     * if the activity is launched without the extra.
     */
    private String position;
    /**
     * Set once the survey-show event has been logged; both showViews and onPageFinished check it,
     * so the event fires once per activity.
     */
    private boolean surveyShown;
    /**
     * True while the latest load of surveyUrl has reported an error; cleared when that URL starts
     * loading again.
     */
    private boolean loadFailed;
    private String surveyUrl;

    /**
     * Does nothing for a null context or an empty position. A non-Activity context has no task to
     * join, so FLAG_ACTIVITY_NEW_TASK is added in that case.
     */
    public static void start(Context context, String position) {
        if (context == null || TextUtils.isEmpty(position)) {
            return;
        }
        Intent intent = new Intent(context, QuestionnaireActivity.class);
        intent.putExtra("position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void hideViews() {
        toolbar.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private void showViews() {
        toolbar.setVisibility(View.VISIBLE);
        // If the page is still loading, show the progress bar and let onPageFinished log the show.
        // If progress is already 100, log here instead, because onPageFinished ran while the
        // WebView was hidden and skipped logging.
        if (webView.getProgress() < 100) {
            topDivider.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (!surveyShown && !loadFailed) {
            surveyShown = true;
            QuestionnaireLogger.logSurveyShow(position);
        }
        webView.setVisibility(View.VISIBLE);
    }

    private void showInstructionDialog() {
        instructionDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.questionnaire_instruction_dialog, false)
                .build();
        View customView = instructionDialog.getCustomView();
        if (customView != null) {
            TextView tvInstruction = customView.findViewById(R.id.tv_instruction);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.questionaire_img_emoji);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            String prefix = getString(R.string.questionnaire_instruction);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The "[smile]" placeholder is drawn as the emoji image
            SpannableString spannableString = new SpannableString(prefix + "[smile]");
            // Seven is the length of "[smile]", so the span covers exactly the placeholder that
            // follows the prefix text.
            spannableString.setSpan(imageSpan, prefix.length(), prefix.length() + 7,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvInstruction.setText(spannableString);
            customView.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionnaireLogger.logCloseClick(position);
                    finish();
                }
            });
            customView.findViewById(R.id.btn_begin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionnaireLogger.logBeginClick(position);
                    instructionDialog.dismiss();
                    showViews();
                    // The survey is recorded as submitted as soon as Begin is tapped, not when the
                    // page form is sent.
                    QuestionnaireSettings.markSurveySubmitted(getApplicationContext());
                }
            });
        }

        // Back or a tap outside cancels the dialog; every other view is hidden, so the activity
        // closes instead of being left blank.
        instructionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        instructionDialog.show();
    }

    /**
     * Can run more than once: the null check covers a dialog that was never built or has already
     * been cleared.
     */
    private void dismissInstructionDialog() {
        if (instructionDialog != null && instructionDialog.isShowing()) {
            instructionDialog.dismiss();
        }
        instructionDialog = null;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // Mixed-content modes exist only from Lollipop; on older releases this setting is left
        // untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Logs only when the user has already passed the dialog (the WebView is visible)
                // and the last load of the survey URL did not fail.
                if (webView.getVisibility() == View.VISIBLE && !surveyShown && !loadFailed) {
                    surveyShown = true;
                    QuestionnaireLogger.logSurveyShow(position);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only a fresh load of the survey URL clears loadFailed. The error page loaded
                // through loadData has a different URL, so it leaves the flag set, and
                // onPageFinished then does not log a show.
                if (!TextUtils.isEmpty(surveyUrl) && surveyUrl.equals(url)) {
                    loadFailed = false;
                }
                // While the instruction dialog is up, all views stay hidden; showViews decides
                // about the progress bar later.
                if (instructionDialog == null || !instructionDialog.isShowing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors on subresources or other URLs do not mark the survey as failed.
                if (!TextUtils.isEmpty(surveyUrl) && surveyUrl.equals(failingUrl)) {
                    loadFailed = true;
                }
                // Strips the five-character "net::" prefix so that only the error name reaches the
                // page.
                if (description.startsWith("net::")) {
                    description = description.substring(5);
                }

                final String path;
                final String[] texts;

                // Connection and host-lookup failures get the no-internet template with three
                // suggestions. Every other code gets the generic template, whose suggestions embed
                // the failing URL. The description is the last text in both arrays.
                if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP) {
                    path = "search/search_no_internet.html";
                    texts = new String[]{
                            getString(R.string.search_no_internet_title),
                            getString(R.string.search_generic_error_suggestions),
                            getString(R.string.search_no_internet_suggestion1),
                            getString(R.string.search_no_internet_suggestion2),
                            getString(R.string.search_no_internet_suggestion3),
                            description
                    };
                } else {
                    path = "search/search_generic_error.html";
                    texts = new String[]{
                            getString(R.string.search_generic_error_title),
                            getString(R.string.search_generic_error_suggestions),
                            getString(R.string.search_generic_error_suggestion1, failingUrl),
                            getString(R.string.search_generic_error_suggestion2, failingUrl),
                            description
                    };
                }

                // Build the error page off the main thread, then show it
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // SearchHtmlBuilder reads an asset file, so it runs on a worker thread. The result
                // is posted back because the WebView must be used on the UI thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String html = SearchHtmlBuilder.build(getAssets(), path, texts);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have started finishing while the page was being
                                // built; in that case nothing is loaded.
                                if (!isFinishing()) {
                                    webView.loadData(html, "text/html", "UTF-8");
                                }
                            }
                        });
                    }
                });
                // shutdown lets the queued task finish and then ends the executor's single thread,
                // so no idle thread is left after each error.
                executor.shutdown();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        // Closes the dialog before the window goes away, so every exit path (toolbar, Close,
        // cancel) dismisses it.
        dismissInstructionDialog();
        super.finish();
    }

    @Override
    public int getThemeRes() {
        boolean isDay = "clavier".equals("emojiPro");
        return isDay ? R.style.Day_Transparent : R.style.Night_Transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.search_window_color));

        position = getIntent().getStringExtra("position");

        setContentView(R.layout.activity_questionnaire);
        toolbar = findViewById(R.id.toolbar);
        topDivider = findViewById(R.id.top_divider);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);

        setupToolbar();
        // The clients are attached before loadUrl so that they receive the start, progress and
        // error callbacks of the first page.
        setupWebView();

        surveyUrl = getString(R.string.survey_url);
        webView.loadUrl(surveyUrl);
        // The views are hidden after loading begins, so the page loads behind the instruction
        // dialog.
        hideViews();
        showInstructionDialog();
    }

    @Override
    protected void onDestroy() {
        // The clients are cleared first so that late callbacks cannot touch this activity's views;
        // the WebView is then detached from its parent before it is destroyed.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "survey";
    }
}

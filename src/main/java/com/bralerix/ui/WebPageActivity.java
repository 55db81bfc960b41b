package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a web page in the app, with the given title; source names the opener in analytics. */
public class WebPageActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_PUB_ID = "pub_id";

    private WebView webView;

    public static Intent newIntent(Context context, String url, String title, String source) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE, source);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The page of a push message; pubId identifies the message. */
    public static Intent createIntent(Context context, int pubId, String url, String title) {
        Intent intent = newIntent(context, url, title, "push");
        intent.putExtra(EXTRA_PUB_ID, pubId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getPageUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setUpSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    /** Sets the page's title and returns its address; an empty one closes the screen. */
    protected String getPageUrl() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        return getIntent().getStringExtra(EXTRA_URL);
    }

    /** Web settings beyond JavaScript, which every page gets. */
    protected void setUpSettings(WebSettings settings) {
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "WebPage";
    }
}

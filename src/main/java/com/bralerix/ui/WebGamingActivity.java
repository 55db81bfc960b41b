package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.inputmethod.keyboard.gameH5.GameResourceManager;

/** Plays an H5 game full screen in a web view. */
public class WebGamingActivity extends BaseActivity {

    private static final String EXTRA_GAME = "game";

    private WebView webView;

    public static Intent createIntent(Context context, Game game) {
        Intent intent = new Intent(context, WebGamingActivity.class);
        intent.putExtra(EXTRA_GAME, game);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Game game = (Game) getIntent().getSerializableExtra(EXTRA_GAME);
        if (game == null || game.getUrl() == null) {
            finish();
            return;
        }
        setTitle(game.getName());
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A game unpacked from its zip is loaded from the app's files (off by default from API 30).
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(GameResourceManager.getInstance().resolveGameUrl(game));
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
        return "WebGaming";
    }
}

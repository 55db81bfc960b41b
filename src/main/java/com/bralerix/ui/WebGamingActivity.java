package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.inputmethod.keyboard.gameH5.GameResourceManager;

/** Plays an H5 game full screen in the web page screen. */
public class WebGamingActivity extends WebPageActivity {

    private static final String EXTRA_GAME = "game";

    public static Intent createIntent(Context context, Game game) {
        Intent intent = new Intent(context, WebGamingActivity.class);
        intent.putExtra(EXTRA_GAME, game);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected String getPageUrl() {
        Game game = (Game) getIntent().getSerializableExtra(EXTRA_GAME);
        if (game == null || game.getUrl() == null) {
            return null;
        }
        setTitle(game.getName());
        return GameResourceManager.getInstance().resolveGameUrl(game);
    }

    @Override
    protected void setUpSettings(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        // A game unpacked from its zip is loaded from the app's files (off by default from API 30).
        settings.setAllowFileAccess(true);
    }

    @Override
    public String getPageName() {
        return "WebGaming";
    }
}

/*
 * Shows an EmSimpleWindowView browser inside the keyboard and shares the item the user picks into
 * the current editor. applyIntent stores the mode and an optional search keyword before createView
 * builds the header (back, title, search field, dismiss). onShow uses them to start with a search,
 * contextual results or the home screen, and installs listeners. Those listeners share selected
 * content and move currentState as the window view changes. onHide removes the listeners and hides
 * the window. currentState sets which header controls are visible and which screen name goes to
 * DrarinoTracker.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.drarino.appkit.EmAsset;
import com.drarino.appkit.EmAssetFormat;
import com.drarino.appkit.EmAssetType;
import com.drarino.appkit.EmContent;
import com.drarino.appkit.EmKit;
import com.drarino.appkit.EmOnContentSelectedListener;
import com.drarino.appkit.EmOnWindowViewStateChangeListener;
import com.drarino.appkit.EmSimpleWindowView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoHelper;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoSession;
import com.bralerix.inputmethod.keyboard.drarino.DrarinoTracker;
import com.bralerix.inputmethod.keyboard.gif.GifCallback;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the Drarino window view. The STATE_ constants also serve as the mode values read from the
 * launch intent under KEY_MODE.
 */
@SuppressWarnings("ResourceType")
public class DrarinoModule extends Module {
    public static final int STATE_CONTEXTUAL = 0;
    public static final int STATE_HOME = 1;
    public static final int STATE_GROUP = 2;
    public static final int STATE_SEARCH = 3;
    public static final String KEY_MODE = "key_mode";
    /**
     * Set from the intent, STATE_HOME when the extra is missing; it also decides whether the back
     * button posts the close-search event.
     */
    private int mode;
    /**
     * Null when the intent has no keyword extra.
     */
    private String pendingKeyword;

    private EmSimpleWindowView windowView;
    private TextView searchView;
    private View backButton;
    private View dismissButton;
    private View sendingLayout;
    private View rootView;
    private TextView titleView;

    /**
     * Written by updateState before its view checks, so it holds the latest state even before
     * createView has run.
     */
    private int currentState;
    private void setState(int state) {
        updateState(state);
    }

    private void search(String keyword) {
        // Does nothing before createView or for a null or empty keyword.
        if (windowView != null && !TextUtils.isEmpty(keyword)) {
            searchView.setText(keyword);
            windowView.performSearch(keyword);
        }
    }

    private void updateState(int state) {
        // The assignment inside the switch records the state first; a value outside the four
        // constants changes no visibility. Visible controls: HOME shows back and search; SEARCH
        // shows back, search and dismiss; GROUP shows back, title and dismiss; CONTEXTUAL shows
        // only back.
        switch (currentState = state) {
            case STATE_HOME: {
                if (rootView == null) {
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.GONE);
                break;
            }
            case STATE_SEARCH: {
                if (rootView == null) {
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_GROUP: {
                if (rootView == null) {
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                dismissButton.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_CONTEXTUAL: {
                if (rootView == null) {
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);

                dismissButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void readIntent(Intent intent) {
        // A null intent keeps the previous mode and keyword; an intent without KEY_MODE sets mode
        // to STATE_HOME (1).
        if (intent !=null) {
            pendingKeyword = intent.getStringExtra("key_search_keyword");
            mode = intent.getIntExtra(KEY_MODE, STATE_HOME);
        }
    }

    /**
     * Screen names passed to DrarinoTracker, chosen from currentState.
     */
    private String getScreenName() {
        switch (currentState) {
            case STATE_CONTEXTUAL:
                return "drarino_contextual_results";
            case STATE_HOME:
                return "drarino_home";
            case STATE_GROUP:
                return "drarino_secondary";
            case STATE_SEARCH:
                return "drarino_search_results";
            default:
                return "drarino_undefined";
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drarino_window_view, parent, false);
        windowView = (EmSimpleWindowView) rootView.findViewById(R.id.em_window_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        sendingLayout = rootView.findViewById(R.id.sending_layout);
        // Registers this window view with the EmKit singleton; each createView call replaces the
        // registration.
        EmKit.getInstance().setWindowView(windowView);

        searchView = (TextView) rootView.findViewById(R.id.tv_search);
        searchView.setHint(DrarinoHelper.getSearchHint());
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the search state, the current keyword is passed on so it can be edited; in
                // other states the keyword is empty. The module is then dismissed.
                String keyword = currentState == STATE_SEARCH ?
                        pendingKeyword : "";
                EventBus.getDefault().post(new KeyboardEvent(
                        KeyboardEvent.EventType.FUNCTION_DRARINO_SEARCH, keyword));
                KeyboardUiUtil.dismissModule(ModuleType.BOARD_DRARINO);
                DrarinoTracker.trackSearchEntry(getScreenName());
            }
        });
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrarinoTracker.trackBack(getScreenName());
                // The window view handles back first, for example to leave a category list. Only
                // when it declines is the module dismissed, and the close-search event is posted
                // for any mode other than contextual (0).
                if (!windowView.onBackPressed()) {
                    KeyboardStats.getInstance().setStripEnabled(false);
                    KeyboardUiUtil.dismissModule(ModuleType.BOARD_DRARINO);
                    if (mode != 0) {
                        EventBus.getDefault().post(new KeyboardEvent(
                                KeyboardEvent.EventType.FUNCTION_CLOSE_DRARINO_SEARCH));
                    }
                }
            }
        });
        dismissButton = rootView.findViewById(R.id.dismiss_btn);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike back, dismiss always posts the close-search event, whatever the mode.
                KeyboardStats.getInstance().setStripEnabled(false);
                KeyboardUiUtil.dismissModule(ModuleType.BOARD_DRARINO);
                EventBus.getDefault().post(new KeyboardEvent(
                        KeyboardEvent.EventType.FUNCTION_CLOSE_DRARINO_SEARCH));
                DrarinoTracker.trackClose(getScreenName());
            }
        });

        // Consumes clicks so they don't reach views underneath
        View.OnClickListener noOp = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
        rootView.setOnClickListener(noOp);
        sendingLayout.setOnClickListener(noOp);
        return rootView;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
        readIntent(intent);
    }

    @Override
    public boolean isShown() {
        // False before createView has built the window view.
        return windowView != null && windowView.isShown();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        // ModuleStack.createModule calls onShow right after this, and onShow searches again when
        // the keyword is not empty.
        search(pendingKeyword);
    }

    @Override
    public void onShow() {
        super.onShow();

        windowView.setVisibility(View.VISIBLE);
        // A keyword takes precedence over mode. For example, mode STATE_CONTEXTUAL with keyword
        // "cat" runs the search and shows the field, then updateState(STATE_CONTEXTUAL) hides the
        // search field again.
        if (!TextUtils.isEmpty(pendingKeyword)) {
            search(pendingKeyword);
            searchView.setVisibility(View.VISIBLE);
        } else {
            if (mode == STATE_CONTEXTUAL) {
                searchView.setVisibility(View.GONE);
                windowView.showContextualResults();
            } else {
                searchView.setText(null);
                searchView.setVisibility(View.VISIBLE);
                windowView.showHome();
            }
        }
        // The state comes from mode, not from what was shown; the state-change listener below
        // updates it as the window view moves.
        updateState(mode);

        windowView.setOnContentSelectedListener(new EmOnContentSelectedListener() {
            @Override
            public void onContentSelected(EmContent drarinoItem) {
                // The Medium format is preferred; otherwise the first asset is used, and an item
                // with no assets is ignored.
                EmAsset emAsset = drarinoItem.getAsset(EmAssetFormat.Medium);
                if (emAsset == null) {
                    List<EmAsset> assetList = drarinoItem.getAssets();
                    emAsset = assetList.size() > 0 ? assetList.get(0) : null;
                }
                if (emAsset != null) {
                    // The sending overlay consumes clicks through noOp, so it blocks further picks
                    // until onFinish or onFailed hides it.
                    sendingLayout.setVisibility(View.VISIBLE);
                    GifCallback callback = new GifCallback() {
                        @Override
                        public void onPreShare() {
                        }

                        @Override
                        public void onFinish() {
                            // After a finished share, the keyboard window and the menu module are
                            // closed.
                            LatinIME.getInstance().hideWindow();
                            KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
                            sendingLayout.setVisibility(View.GONE);
                            DrarinoTracker.trackDownloadEnd(getScreenName());
                        }

                        @Override
                        public void onFailed() {
                            sendingLayout.setVisibility(View.GONE);
                        }
                    };

                    boolean shared;

                    // GIF assets go through shareGifById with the current editor's package name;
                    // other types go through shareGifByPackageUrl without it.
                    if (emAsset.getType() == EmAssetType.GIF) {
                        shared = GifShareUtils.shareGifById(
                                rootView.getContext(),
                                emAsset.getAssetUrl(),
                                LatinIME.getInstance().getCurrentInputEditorInfo().packageName,
                                callback);
                    } else {
                        shared = GifShareUtils.shareGifByPackageUrl(
                                rootView.getContext(),
                                emAsset.getAssetUrl(),
                                callback);
                    }
                    EmKit.getInstance().onContentSent(drarinoItem);
                    DrarinoTracker.trackSend(getScreenName());
                    // When the share call returns false, a download start is recorded for the
                    // current screen.
                    if (!shared) {
                        DrarinoTracker.markDownloadStart(getScreenName());
                    }
                }
            }
        });

        windowView.setOnWindowViewChangeListener(new EmOnWindowViewStateChangeListener() {
            @Override
            public void onWindowViewStateChange(State state, String s) {
                // CONTENT_LIST moves to the group state titled with s; TOPIC_LIST returns home and
                // clears the title and search text.
                if (state == State.CONTENT_LIST) {
                    titleView.setText(s);
                    setState(STATE_GROUP);
                    DrarinoTracker.trackHomeCategoryClick();
                } else if (state == State.CONTEXTUAL_RESULTS) {
                    setState(STATE_CONTEXTUAL);
                } else if (state == State.TOPIC_LIST){
                    titleView.setText("");
                    searchView.setText("");
                    setState(STATE_HOME);
                }
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();

        // The listeners are cleared so no selection or state callbacks run while hidden; onShow
        // installs new ones.
        windowView.setOnContentSelectedListener(null);
        windowView.setOnWindowViewChangeListener(null);

        windowView.setVisibility(View.GONE);
        sendingLayout.setVisibility(View.GONE);

        InputConnector connection = InputManager.getInstance().getConnection();
        String allText = connection != null ? connection.getAllText() : "";
        // Only when the editor is empty, or there is no connection, is the session told the text
        // is empty, with 0.
        if (TextUtils.isEmpty(allText)) {
            DrarinoSession.getInstance().notifyTextChanged("", 0);
        }
    }
}

/*
 * A modal overlay pop that turns the keyboard into a GIF search, with a search field, a tab strip
 * and a horizontal result list backed by GiphyGifAdapter. When shown, it routes editor input into
 * the search field and starts an initial load. Typed text is debounced through one shared
 * SearchRunnable posted on a Handler, while the search action runs it at once. Tabs come from
 * PopData, and choosing or leaving a tab records preferences and hands control back to the sticker
 * board. On dismissal, pending searches are cancelled, listeners are detached and gesture input is
 * restored from the keyboard settings.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.GiphyGifAdapter;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.widget.SearchEditText;

import java.util.List;

public class GiphySearchPop extends KeyboardPopBase implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, TabLayout.OnTabSelectedListener {
    private SearchEditText searchEdit;
    private ImageButton dismissButton;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;

    private GiphyGifAdapter adapter;
    private List<View> tabViews;
    private ErrorView errorView;
    /**
     * A single runnable is reused for every search, and its query field is overwritten before each
     * post, so a run that is still pending searches for whatever query was set last.
     */
    private SearchRunnable searchTask = new SearchRunnable();
    /**
     * Handler() with no Looper binds to the looper of the thread that constructs the pop, so
     * searches run on that thread.
     */
    private Handler handler = new Handler();
    private FrameLayout actionContainer;
    private List<String> tabKeys;

    /**
     * Enters search mode: points editor input at searchEdit, attaches this pop as action and text
     * listener, focuses the field, posts a search with a null query for the initial results,
     * switches the IME action to search and turns gesture typing and its trail off. teardownSearch
     * undoes these steps.
     */
    private void hidePop() {
        InputEditorInfoHolder.getInstance().startSearchInput(searchEdit);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.requestFocus();
        searchTask.setQuery(null);
        handler.post(searchTask);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        KeyboardLayoutUtils.setGestureInput(false, false);
    }

    @Override
    protected void onShow(ViewGroup parent, View contentView, PopData data) {
        super.onShow(parent, contentView, data);
        LogUtil.log("kbpop","GiphySearchPop onShow()");
        hidePop();
        // Set true on every show; onTabUnselected and onTabReselected set it back to false when
        // leaving for the sticker board.
        PrefUtils.putBoolean(contentView.getContext().getApplicationContext(), "giphySearchPopShowFirst", true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab selectedTab) {
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        // tabKeys and the tabs are built from the same PopData in setData, so tab position i maps
        // to key i; a key list shorter than the tab list throws here.
        PrefUtils.putString(contentView.getContext().getApplicationContext(), "sticker2_last_display_item", tabKeys.get(selectedTabPosition));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field searches at once with the empty query, while non-empty text is
        // debounced. For example, typing "c", "a", "t" 300 ms apart cancels and re-posts the task
        // each time, so a single search for "cat" runs 1000 ms after the last key.
        if (TextUtils.isEmpty(editable)) {
            searchTask.setQuery(editable.toString());
            handler.post(searchTask);
        } else {
            handler.removeCallbacks(searchTask);
            searchTask.setQuery(editable.toString());
            handler.postDelayed(searchTask, 1000);
        }
    }

    @Override
    protected void onDismissed(Bundle resultData) {
        // Pending debounced searches are removed before teardown, so none runs after the pop has
        // gone.
        handler.removeCallbacks(searchTask);
        teardownSearch();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab unselectTab) {
        // Leaving the current tab closes every pop and opens the sticker board module, the same
        // exit that onTabReselected takes.
        PrefUtils.putBoolean(contentView.getContext(), "giphySearchPopShowFirst", false);
        KeyboardPopManager.getInstance().dismissAll();
        KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_STICKER);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onViewCreated(Context context) {
        LogUtil.log("kbpop","GiphySearchPop onCreate()");
        super.onViewCreated(context);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        searchEdit = (SearchEditText) contentView.findViewById(R.id.kb_search_bar_edit);
        tabLayout = contentView.findViewById(R.id.tab_layout);
        // A zero indicator height hides the underline under the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        dismissButton = (ImageButton) contentView.findViewById(R.id.dismiss_btn);

        actionContainer = (FrameLayout) contentView.findViewById(R.id.action);
        actionContainer.setOnClickListener(this);

        if (FeatureFlags.flagHideStickerStore) {
            actionContainer.setVisibility(View.GONE);
        } else {
            actionContainer.setVisibility(View.VISIBLE);
        }
        dismissButton.setOnClickListener(this);

        errorView = (ErrorView) contentView.findViewById(R.id.network_loading_error);
        errorView.setColor(0xFFC8C8C8);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal with reverse layout, so the adapter's first item sits at the far end of the
        // row and later items follow back toward the start.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        ImageButton gifButton = contentView.findViewById(R.id.giphy_search);
        gifButton.setImageResource(R.drawable.btn_gif_pressed_icon);

        adapter = new GiphyGifAdapter(context);

        recyclerView.setAdapter(adapter);

        View root = contentView.findViewById(R.id.root_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // The root is lifted by the keyboard height minus the status bar height; for example, a
        // 900 px keyboard and a 60 px status bar give an 840 px bottom margin. The root's params
        // must be RelativeLayout.LayoutParams for the cast to succeed.
        int actionbarHeight = KeyboardUiUtil.getStatusBarHeight();
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight();
        layoutParams.bottomMargin = (keyboardHeight - actionbarHeight);
        root.setLayoutParams(layoutParams);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        KeyboardPopManager.getInstance().dismissAll();
        PrefUtils.putBoolean(contentView.getContext(), "giphySearchPopShowFirst", false);

        KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_STICKER);
    }

    @Override
    public void setData(PopData data) {
        if (null == data) {
            KeyboardPopManager.getInstance().dismissAll();
            return;
        }
        LogUtil.log("kbpop","GiphySearchPop onData()");

        // Clearing first lets a reused instance be rebound without duplicating tabs.
        tabLayout.removeAllTabs();

        // Expected PopData layout: index 0 holds the tab keys, 1 the tab views and 2 the boxed
        // index of the tab to preselect; a missing index 2 fails on unboxing.
        tabKeys = (List<String>) data.get(0);
        tabViews = (List<View>) data.get(1);
        int lastTabPosition = (Integer) data.get(2);//上次的tab index
        for (int i = 0; i < tabViews.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = tabViews.get(i);
            tab.setCustomView(tabView);
            if (i == lastTabPosition) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab, false);
            }
        }
        // Registered only after the loop, so on a first binding the loop's own selection of the
        // saved tab is not reported to onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_giphy_search_pop;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * Because isOverlay returns true, KeyboardPopManager attaches this pop to the pop container
     * rather than the float container.
     */
    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == actionContainer) {
            Intent i = new Intent(v.getContext(), Sticker2StoreActivity.class);
            // NEW_TASK lets startActivity work when the view's context is not an activity; with
            // CLEAR_TASK the store starts in a fresh task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            v.getContext().startActivity(i);
            PrefUtils.putBoolean(v.getContext(), "sticker2_first_time_show_notify", false);
        } else if (v == dismissButton) {
            KeyboardPopManager.getInstance().dismissAll();
            // Glide's memory cache is cleared once the pops are dismissed.
            Glide.get(v.getContext()).clearMemory();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key skips the debounce: any pending delayed run is removed and the current
        // text is searched at once. Returning true for every action also keeps other actions from
        // being handled further.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = searchEdit.getText().toString();
            searchTask.setQuery(query);
            handler.removeCallbacks(searchTask);
            handler.post(searchTask);
        }
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private final class SearchRunnable implements Runnable {
        private String query;

        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // The query is null for the initial load from onShow, empty after the field is
            // cleared, or the typed text otherwise.
            adapter.loadGifs(query, errorView);
        }
    }

    /**
     * Reverses the search setup. Listeners are removed before the text is cleared, so setText("")
     * does not post another search, and then gesture typing and its trail are restored from the
     * keyboard settings.
     */
    private void teardownSearch() {
        InputEditorInfoHolder.getInstance().clearEditorInfo();
        searchEdit.setOnEditorActionListener(null);
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText("");
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        KeyboardLayoutUtils.setGestureInput(settings.isGestureInputOn(), settings.isGesturePreviewTrail());
    }
}

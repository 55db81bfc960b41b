package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.PastePresenter;
import com.bralerix.inputmethod.keyboard.ui.view.function.model.FunctionSearchModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.search.FunctionSearchBar;
import com.bralerix.inputmethod.keyboard.ui.view.function.search.FunctionSearchPresenter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.ClipboardWatcher;
import com.mittit.coolkeyboard.emoji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The strip above the keys holding the function entries. The entries are rebuilt when the strip is
 * attached, on refresh and when an entry switch or keyboard refresh is posted. They are hidden
 * while an extra panel is shown or an expanded panel is active, and by hide until the next refresh.
 * While the input code offers suggestions for the typed word, the words take the entries' place,
 * between the left and right suggestion entries; tapping one picks it. Text copied while typing is
 * offered over both by the paste tip. The search entry opens the search bar over all of them; the
 * keys then type into its field until the search is closed. The content kit's search field opens
 * the same bar on its keyword.
 */
public class FunctionStripView extends RelativeLayout {

    private static final long FADE_DURATION = 200;

    private FunctionEntryView entryView;
    private FunctionEntryView suggestionEntryView;
    private HorizontalScrollView wordsScroll;
    private LinearLayout wordsView;
    private View pasteView;
    private final PastePresenter pastePresenter = new PastePresenter();
    private FunctionSearchBar searchBar;
    private FunctionSearchPresenter searchPresenter;
    private SuggestionInfo suggestions = SuggestionInfo.EMPTY;
    private boolean hidden;
    private boolean extraShown;
    private boolean expanded;
    private boolean expandActive;

    public FunctionStripView(Context context) {
        super(context);
        init(context);
    }

    public FunctionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        entryView = new FunctionEntryView(context);
        addView(entryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        suggestionEntryView = new FunctionEntryView(context, true);
        addView(suggestionEntryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wordsView = new LinearLayout(context);
        wordsScroll = new HorizontalScrollView(context);
        wordsScroll.addView(wordsView);
        addView(wordsScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pasteView = LayoutInflater.from(context).inflate(R.layout.layout_paste_tip, this, false);
        pasteView.setVisibility(View.GONE);
        addView(pasteView);
        new PresenterManager(pasteView).attachPresenter(pastePresenter).updateAll(null);
        updateEntryVisibility(false);
    }

    /** Picks the tapped word as the input code's suggestion callback takes a picked suggestion. */
    private final View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputManager.getInstance().getEfficiencyTracker()
                    .onSuggestionsReady(1, (SuggestionInfo.SuggestedWord) v.getTag());
        }
    };

    /** Held here: the input code keeps its listeners only weakly. */
    private final NoOpActionListener suggestionListener = new NoOpActionListener() {
        @Override
        public void onSuggestionCommitted(SuggestionInfo info, boolean stripSpace) {
            if (suggestions.isEmpty() && !info.isEmpty()) {
                refreshSuggestionEntries();
            }
            suggestions = info;
            wordsView.removeAllViews();
            int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0);
            int textSize = getResources().getDimensionPixelSize(R.dimen.suggestion_text_size);
            for (int i = 0; i < info.size(); i++) {
                AppCompatTextView word = new AppCompatTextView(getContext());
                word.setText(info.textAt(i));
                word.setTag(info.wordAt(i));
                word.setGravity(Gravity.CENTER);
                word.setTextColor(color);
                word.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                word.setPadding(textSize, 0, textSize, 0);
                word.setOnClickListener(pickListener);
                wordsView.addView(word, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            wordsScroll.scrollTo(0, 0);
            updateEntryVisibility(false);
        }

        /** A picked word the dictionaries do not know is saved to the user dictionary. */
        @Override
        public void onTextCommitted(String text) {
            InputManager.getInstance().getEfficiencyTracker().onWordReady(text);
        }
    };

    public FunctionEntryView getFunEntryView() {
        return entryView;
    }

    /** Rebuilds the entries beside the words and fits the words between them. */
    private void refreshSuggestionEntries() {
        suggestionEntryView.refresh();
        LayoutParams params = (LayoutParams) wordsScroll.getLayoutParams();
        params.leftMargin = suggestionEntryView.getSideWidth(false);
        params.rightMargin = suggestionEntryView.getSideWidth(true);
        wordsScroll.setLayoutParams(params);
    }

    /**
     * Rebuilds the entries and shows them again after hide, in place of the words.
     */
    public void refresh() {
        hidden = false;
        suggestions = SuggestionInfo.EMPTY;
        entryView.refresh();
        refreshSuggestionEntries();
        String copied = ClipboardWatcher.getInstance().getCopiedText();
        if (copied != null) {
            pastePresenter.showPastedText(copied);
        }
        pasteView.setVisibility(copied != null ? View.VISIBLE : View.GONE);
        updateEntryVisibility(false);
    }

    /**
     * Hides the entries until the next refresh.
     */
    public void hide() {
        hidden = true;
        updateEntryVisibility(false);
    }

    /**
     * Tells the strip whether an extra panel (such as the GIF search) is shown over it.
     */
    public void setExtraShown(boolean shown, boolean animated) {
        extraShown = shown;
        updateEntryVisibility(animated);
    }

    /**
     * Tells the strip the state of the expandable panel: closed, expanded, or expanded and active.
     */
    public void setExpandState(boolean expanded, boolean active) {
        this.expanded = expanded;
        this.expandActive = active;
        updateEntryVisibility(false);
    }

    /**
     * Whether an extra panel is shown over the strip.
     */
    public boolean isExtraShown() {
        return extraShown;
    }

    /**
     * Whether the expandable panel is open.
     */
    public boolean isExpanded() {
        return expanded;
    }

    private void updateEntryVisibility(boolean animated) {
        final boolean visible = !hidden && !extraShown && !(expanded && expandActive)
                && suggestions.isEmpty();
        wordsScroll.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
        suggestionEntryView.setVisibility(suggestions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        entryView.animate().cancel();
        if (!animated) {
            entryView.setAlpha(1f);
            entryView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        if (visible) {
            entryView.setAlpha(0f);
            entryView.setVisibility(View.VISIBLE);
            entryView.animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else {
            entryView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    entryView.setVisibility(View.INVISIBLE);
                    entryView.setAlpha(1f);
                }
            }).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        InputManager.getInstance().setSuggestionListener(suggestionListener);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        InputManager.getInstance().handleSuggestionClick(suggestionListener);
        entryView.release();
        suggestionEntryView.release();
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY
                || event.type == KeyboardEvent.EventType.KEYBOARD_REFRESH) {
            refresh();
        } else if ((event.type == KeyboardEvent.EventType.FUNCTION_SWITCH_SEARCH
                || event.type == KeyboardEvent.EventType.FUNCTION_DRARINO_SEARCH) && searchBar == null) {
            searchBar = new FunctionSearchBar(getContext());
            searchPresenter = new FunctionSearchPresenter(getContext(), searchBar, new FunctionSearchModel());
            searchBar.setPresenter(searchPresenter);
            addView(searchBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            KeyboardStats.getInstance().setTopEntryShown(true);
            // The field takes the editor's text before the keys are turned to it.
            searchPresenter.refreshSearchState();
            if (event.type == KeyboardEvent.EventType.FUNCTION_DRARINO_SEARCH) {
                searchPresenter.startDrarinoSearch((String) event.data);
            }
            InputEditorInfoHolder.getInstance().startSearchInput(searchBar.getSearchField());
            searchPresenter.onSearchOpened();
        } else if ((event.type == KeyboardEvent.EventType.FUNCTION_CLOSE_SEARCH
                || event.type == KeyboardEvent.EventType.FUNCTION_CLOSE_DRARINO_SEARCH) && searchBar != null) {
            searchPresenter.dismissSearch();
            searchPresenter.reset();
            InputEditorInfoHolder.getInstance().clearEditorInfo();
            KeyboardStats.getInstance().setTopEntryShown(false);
            removeView(searchBar);
            searchBar = null;
        }
    }
}

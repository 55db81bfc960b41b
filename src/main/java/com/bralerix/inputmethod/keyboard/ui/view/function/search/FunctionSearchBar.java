package com.bralerix.inputmethod.keyboard.ui.view.function.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.search.KeyboardSearchSuggestionView;
import com.bralerix.inputmethod.keyboard.search.SearchWord;
import com.bralerix.inputmethod.keyboard.ui.view.function.view.FunctionSearchView;
import com.bralerix.widget.SearchEditText;
import com.mittit.coolkeyboard.emoji.R;

import java.util.List;

/**
 * The search bar over the function strip: back, the search field the keyboard types into, the
 * voice and search buttons, and below them the history words (while the field is empty) or the
 * search suggestions.
 */
public class FunctionSearchBar extends LinearLayout implements FunctionSearchView {

    private FunctionSearchPresenter presenter;
    private SearchEditText field;
    private ImageView backButton;
    private ImageView voiceButton;
    private ImageView searchButton;
    private LinearLayout historyView;
    private HorizontalScrollView historyScroll;
    private KeyboardSearchSuggestionView suggestionView;
    private LinearLayout panel;

    public FunctionSearchBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        initView();
    }

    public void setPresenter(FunctionSearchPresenter presenter) {
        this.presenter = presenter;
    }

    public SearchEditText getSearchField() {
        return field;
    }

    private void initView() {
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        backButton = addButton(bar, android.R.drawable.ic_menu_revert, R.id.search_bar_back);
        field = new SearchEditText(context);
        field.setSingleLine(true);
        bar.addView(field, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        voiceButton = addButton(bar, android.R.drawable.ic_btn_speak_now, R.id.search_bar_voice);
        searchButton = addButton(bar, android.R.drawable.ic_menu_search, R.id.search_bar_go);
        addView(bar);
        panel = new LinearLayout(context);
        historyView = new LinearLayout(context);
        historyScroll = new HorizontalScrollView(context);
        historyScroll.addView(historyView);
        panel.addView(historyScroll);
        suggestionView = new KeyboardSearchSuggestionView(context, null);
        suggestionView.setVisibility(GONE);
        panel.addView(suggestionView);
        addView(panel);

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onTextChanged();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBack();
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitSearch();
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSession.getInstance().startVoice(LatinIME.getInstance());
            }
        });
    }

    private ImageView addButton(LinearLayout bar, int icon, int id) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setImageResource(icon);
        bar.addView(button);
        return button;
    }

    @Override
    public void showHistory() {
        historyScroll.setVisibility(VISIBLE);
        suggestionView.setVisibility(GONE);
    }

    @Override
    public void showSearch() {
        historyScroll.setVisibility(GONE);
        suggestionView.setVisibility(VISIBLE);
    }

    @Override
    public void setSearchContent(String content) {
        field.setText(content);
    }

    @Override
    public String getSearchContent() {
        return field.getText().toString();
    }

    @Override
    public void setSelection(int cursor) {
        field.setSelection(Math.min(cursor, field.length()));
    }

    @Override
    public void setSearchHint(String hint) {
        field.setHint(hint);
    }

    @Override
    public String getHintString() {
        return getResources().getString(android.R.string.search_go);
    }

    @Override
    public void showSuggestion() {
        panel.setVisibility(VISIBLE);
    }

    @Override
    public void hideSuggestion() {
        panel.setVisibility(GONE);
    }

    @Override
    public void switchKeyboard() {
        InputEditorInfoHolder.getInstance().clearEditorInfo();
    }

    @Override
    public void reinitView() {
        removeAllViews();
        initView();
    }

    @Override
    public void expandHiddenButtons() {
        backButton.setVisibility(VISIBLE);
    }

    @Override
    public void showDefaultButtons() {
        voiceButton.setVisibility(VISIBLE);
        searchButton.setVisibility(VISIBLE);
    }

    @Override
    public void showVoiceButton() {
        voiceButton.setVisibility(VISIBLE);
        searchButton.setVisibility(GONE);
    }

    @Override
    public void showSearchButton() {
        voiceButton.setVisibility(GONE);
        searchButton.setVisibility(VISIBLE);
    }

    /** A tap on a word searches it again; a long press removes it from the history. */
    @Override
    public void setHistory(List<SearchWord> history) {
        historyView.removeAllViews();
        for (final SearchWord word : history) {
            TextView item = new TextView(getContext());
            item.setText(word.getWord());
            item.setPadding(20, 0, 20, 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onHistoryClick(word);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    presenter.removeHistory(word);
                    return true;
                }
            });
            historyView.addView(item);
        }
    }

    @Override
    public boolean isRtlLayout() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void applyRtlLayout() {
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void applyLtrLayout() {
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }
}

/*
 * Drives the keyboard's search bar, sitting between its view and its model. It fills the bar from
 * the editor's current text and picks the layout direction from the locale. It switches between
 * the history list and the live-search panel as the text empties or fills, and opens either an
 * external search screen or the content kit's search. RTL and LTR layouts show different buttons,
 * tracked in isRtl. Transitions are debounced with delayed handler messages that cancel each
 * other, and close events are posted to the handler so they run after the current call returns.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.search.SearchActivity;
import com.bralerix.inputmethod.keyboard.search.SearchWord;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.DrarinoModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.model.FunctionSearchModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.view.FunctionSearchView;
import com.bralerix.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FunctionSearchPresenter {
    /**
     * The two message codes are sent only by onTextChanged and tell the handler which panel to
     * show.
     */
    private final int MSG_SHOW_HISTORY = 1024;
    private final int MSG_SHOW_SEARCH = 1025;
    private Context context;
    private FunctionSearchView view;
    private FunctionSearchModel model;
    private SearchWord[] history;
    private List<SearchWord> historyList = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the presenter. It both delivers the delayed panel switches and defers posted close and open
     * actions.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_HISTORY:
                    view.showHistory();
                    break;
                case MSG_SHOW_SEARCH:
                    view.showSearch();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the bar was empty at the last check, so onTextChanged reacts only when the text goes
     * from empty to non-empty or back, not on every keystroke.
     */
    private boolean wasContentEmpty;

    public FunctionSearchPresenter(Context context, FunctionSearchView view, FunctionSearchModel model) {
        this.view = view;
        this.model = model;
        this.context = context;
    }

    /**
     * 取消待处理消息并重置内容状态
     */
    public void reset() {
        // Passing null removes every pending message and posted runnable, including a deferred
        // close or module open.
        handler.removeCallbacksAndMessages(null);
        wasContentEmpty = false;
    }

    /**
     * 历史点击事件
     *
     * @param item 搜索词
     */
    public void onHistoryClick(SearchWord item) {
        view.setSearchContent(item.getWord());
        model.reportHistoryItemClick(item, context);
        // Runs after the word is placed in the bar, because submitSearch reads the query back from
        // the view.
        submitSearch();
    }

    /**
     * 提交搜索
     */
    public void submitSearch() {
        String content = view.getSearchContent();
        // In content-kit mode a non-empty query skips the reporting and history below. Posting to
        // the handler sends the close event and opens the module after this call has returned.
        if (drarinoSearch && !TextUtils.isEmpty(content)) {
            // The content kit's search closes the bar and reopens the kit in its search state.
            final Intent intent = new Intent();
            intent.putExtra("key_search_keyword", content);
            intent.putExtra(DrarinoModule.KEY_MODE, DrarinoModule.STATE_SEARCH);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLOSE_DRARINO_SEARCH));
                    KeyboardUiUtil.openModule(ModuleType.BOARD_DRARINO, intent);
                }
            });
            return;
        }
        // Both reports are sent even when the query is empty. Only a non-empty query is saved to
        // history and opens the search screen.
        model.reportClickSearch(context);
        model.reportSearchContent(true, content, context);

        if (!TextUtils.isEmpty(content)) {
            model.saveUserHistory(content);
            //关闭输入联想
            view.hideSuggestion();
            //打开外部搜索activity
            SearchActivity.start(context, content);

        }
    }

    /**
     * 移除历史词
     *
     * @param item 搜索词
     */
    public void removeHistory(SearchWord item) {
        // Reports the removal before deleting the item, then rebuilds and redisplays the whole
        // list.
        model.reportHistoryItemRemove(context);
        model.deleteHistory(item);
        // 重新加载历史
        refreshHistory();
    }

    /**
     * 关闭搜索
     */
    public void onBack() {
        model.reportClickBack(context);
        // Only the LTR layout switches keyboards here. In both layouts the close event is posted,
        // so it reaches subscribers after this method returns.
        if (!isRtl) {
            // 切换键盘
            view.switchKeyboard();
        }
        // 最后搜索切换页面
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLOSE_SEARCH));
            }
        });
    }

    /**
     * 输入联想词点击事件
     *
     * @param item 搜索词
     */
    public void onSuggestionClick(SearchWord item) {
        // Clears composing state before replacing the text, so the chosen word is not merged with
        // a half-typed one.
        InputManager.getInstance().resetComposer();
        InputManager.getInstance().setText(item.getWord());
        // 光标移动
        if (!TextUtils.isEmpty(view.getSearchContent())) {
            // 要设置的长度
            int cursor = item.getWord().length();
            int searchContentLength = view.getSearchContent().length();
            // 比较当前长度，如果大于要设置的长度 设置为要设置的长度
            cursor = searchContentLength < item.getWord().length() ? searchContentLength : cursor;
            view.setSelection(cursor);
        }
    }

    /**
     * 搜索框打开回调
     */
    public void onSearchOpened() {
        // 重置输入联想Manger
        InputManager.getInstance().resetComposer();
        // 重置引擎
        InputManager.getInstance().reloadSuggestEngine();
    }

    /**
     * Set from the locale in refreshSearchState and from the view in onLayoutChanged. It picks
     * which button set the bar shows.
     */
    private boolean isRtl;
    private String currentText;
    /**
     * Once set by startDrarinoSearch, it sends non-empty searches to the content kit module
     * instead of the search screen.
     */
    private boolean drarinoSearch;

    /**
     * The bar searches the content kit: it starts on the kit's keyword, and a search reopens the
     * kit's module on it.
     */
    public void startDrarinoSearch(String keyword) {
        drarinoSearch = true;
        view.setSearchContent(keyword);
        // Places the cursor after the keyword so typing extends it.
        view.setSelection(view.getSearchContent().length());
    }

    /**
     * 刷新搜索框状态
     */
    public void refreshSearchState() {
        // apply locale
        Locale locale = KeyboardSession.getInstance().getCurrentLocale();
        // isRtl starts as false, so the first refresh under an RTL locale also rebuilds the view.
        // Later refreshes rebuild only when the direction actually changes.
        boolean builtinSupport = LocaleUtils.isRtl(context, locale);
        Log.d("localeTag", "locale:" + locale.toString() + " isRTL:" + builtinSupport);
        // 切换新的模式，需要重新初始化view
        if (isRtl != builtinSupport) {
            view.reinitView();
        }
        isRtl = builtinSupport;
        // 顶部文本
        currentText = InputManager.getInstance().getConnection().getAllText();
        // 设置初始值
        view.setSearchHint(view.getHintString());
        view.setSearchContent(currentText);
        view.setSelection(currentText.length());
        // 保存Content，内容
        wasContentEmpty = TextUtils.isEmpty(view.getSearchContent());
        // 弹出输入联想
        view.showSuggestion();
        refreshHistory();
        // 刷新搜索-历史-语音按钮状态
        if (!isRtl) {
            // 展开隐藏按钮
            view.expandHiddenButtons();
            view.showDefaultButtons();
        } else if (wasContentEmpty) {
            view.showVoiceButton();
        } else {
            view.showSearchButton();
        }
    }

    /**
     * 输入框文字改变回调
     */
    public void onTextChanged() {
        boolean contentEmpty = TextUtils.isEmpty(view.getSearchContent());
        // RTL swaps buttons at once on every change. LTR schedules a panel switch only on a real
        // transition.
        if (isRtl) {
            if (contentEmpty) {
                view.showVoiceButton();
            } else {
                view.showSearchButton();
            }
        } else if (!wasContentEmpty && contentEmpty) {
            // 内容有到没内容，即内容删除完
            handler.removeMessages(MSG_SHOW_HISTORY);
            handler.removeMessages(MSG_SHOW_SEARCH);
            handler.sendEmptyMessageDelayed(MSG_SHOW_HISTORY, 100);
        } else if (wasContentEmpty && !contentEmpty) {
            // 有内容到用户重新输入 wasContentEmpty代码是为了防止多次回调
            handler.removeMessages(MSG_SHOW_HISTORY);
            handler.removeMessages(MSG_SHOW_SEARCH);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SEARCH, 100);
        }
        wasContentEmpty = contentEmpty;
    }

    /**
     * 关闭搜索
     */
    public void dismissSearch() {
        // 清空缓存背景
        if (LatinIME.getInstance().getKeyboardSwitcher().getKeyboardView() != null) {
            // The keyboard view may not exist yet, so its background is cleared only when it does.
            LatinIME.getInstance().getKeyboardSwitcher().getKeyboardView().setBackground(null);
        }
        // 清理搜索view
        view.hideSuggestion();
    }

    /**
     * 加载历史
     */
    public void loadHistory() {
        // Rebuilds the list from scratch each time: the model supplies the default history, which
        // is then filtered into what is displayed.
        historyList.clear();
        history = model.initDefaultHistory();
        historyList.addAll(model.getDisplayHistory(history));
    }

    /**
     * 刷新历史
     */
    public void refreshHistory() {
        loadHistory();
        view.setHistory(historyList);
    }

    /**
     * 刷新布局方向
     */
    public void onLayoutChanged() {
        // Takes the direction from the view itself rather than the locale, then applies that
        // layout and redraws the history for it.
        isRtl = view.isRtlLayout();
        if (isRtl) {
            view.applyRtlLayout();
        } else {
            view.applyLtrLayout();
        }
        refreshHistory();
    }
}

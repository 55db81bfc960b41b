package com.bralerix.inputmethod.keyboard.ui.presenter.function.theme;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.FunctionEntryPresenter;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Theme entry of the toolbar: a tap closes the keyboard and opens the app, where the themes are.
 */
public class ThemeShortcutPresenter extends FunctionEntryPresenter {

    private final String source;
    private final String eventName;

    public ThemeShortcutPresenter() {
        this("keyboard_theme_shortcut", "theme");
    }

    /** Opens the app with the given source and logs the tap under eventName. */
    protected ThemeShortcutPresenter(String source, String eventName) {
        this.source = source;
        this.eventName = eventName;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // The keyboard window and board menu are closed before the app starts.
            LatinIME.getInstance().hideWindow();
            KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
            Intent intent = NavigationActivity.newIntent(context, source);
            // NEW_TASK is needed to start an activity from the input method service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            TraceLogger.logEvent(context, "keyboard_toolbar", eventName, "click");
        }
    };

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(clickListener);
    }
}

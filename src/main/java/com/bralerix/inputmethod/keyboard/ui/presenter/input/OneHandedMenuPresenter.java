/*
 * Wires the three one-handed controls to a single click listener. Resize opens a ResizePopup over
 * the current keyboard view. Move flips the one-hand option and reapplies it on the board input
 * module. Close turns one-handed mode off, refreshes the keyboard and restores the board input
 * module. Every handled click then logs the item name; any other view id returns before logging.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.popup.PopupManager;
import com.bralerix.popup.ResizePopup;

public class OneHandedMenuPresenter extends Presenter{

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context;
            // Each handled case overwrites this, so the empty value is never logged.
            String item = "";
            switch (v.getId()){
                case R.id.one_hand_size:{
                    item = "resize";
                    KeyboardView keyboardView = KeyboardUiUtil.getKeyboardView();
                    ResizePopup popup = new ResizePopup(LatinIME.getInstance(), keyboardView);
                    PopupManager.getInstance().show(keyboardView, popup);
                    // This case takes its context from the presenter's view, while the other cases
                    // use the clicked view.
                    context = view.getContext();
                    break;
                }
                case R.id.one_hand_switch:{
                    item = "move";
                    // An option of 1 moves to the second option; any other value is reset, so
                    // repeated taps toggle between the two.
                    if(KeyboardSettings.getOneHandOption() == 1){
                        KeyboardSettings.setOneHandOptionSecond();
                    }else{
                        KeyboardSettings.resetOneHandOption();
                    }
                    // The module may not exist yet; the setting change above still persists and
                    // takes effect once it is created.
                    BoardInputModule module = (BoardInputModule)KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
                    if(module != null){
                        module.applyOneHandMode();
                    }
                    context = v.getContext();
                    break;
                }
                case R.id.one_hand_cancel:{
                    item = "close";
                    // The mode flag is cleared before the refresh so the rebuilt keyboard sees
                    // one-handed mode off. The board module is shown before it is looked up, so
                    // getModule can return it for exitOneHandMode.
                    KeyboardSettings.setOneHandMode(false);
                    LatinIME.getInstance().getKeyboardSwitcher().refreshKeyboard();
                    KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_INPUT);
                    BoardInputModule module = (BoardInputModule)KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
                    if(module != null){
                        module.exitOneHandMode();
                    }
                    context = v.getContext();
                    break;
                }
                default:
                    // Returning here skips logging for unknown ids and leaves context unassigned,
                    // which the other branches must set.
                    return;
            }
            TraceLogger.logItemEvent(context,"keyboard_menu_layout_one_handed", item, "item");
        }
    };

    @Override
    protected void onUpdate(Object data) {
        // Listeners are attached on every update; onRefresh leaves them in place.
        viewHelper.select(R.id.one_hand_cancel).setOnClick(clickListener);
        viewHelper.select(R.id.one_hand_switch).setOnClick(clickListener);
        viewHelper.select(R.id.one_hand_size).setOnClick(clickListener);

    }

    @Override
    protected void onRefresh() {

    }
}

/*
 * Overlay for resizing the keyboard by dragging a scale view placed over its top edge. Finishing a
 * drag saves the new height, and in one-hand mode also the width. It then resizes the keyboard
 * container and restarts the input view. Reset restores the default height and the default
 * one-hand width. Cancel, reset and a touch on the empty area above all close the window through
 * dismiss, which keeps the built window and its registration for reuse.
 */
package com.bralerix.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.ResourceUtils;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.SuggestionRegistry;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.trace.Trace;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.widget.DragScaleLayout;

/**
 * Hint resize keyboard popupwindow
 */
public class ResizePopup extends BasePopup {
    private LatinIME ime;
    private View anchorView;
    private Resources resources;

    /**
     * Created once on the first height change and reused, so each change records its height in the
     * same trace item.
     */
    private Trace sizePipeline;

    private Resources getResources() {
        return resources;
    }

    public ResizePopup(LatinIME ime, View anchorView) {
        this.ime = ime;
        this.anchorView = anchorView;
    }

    /**
     * Only one-hand mode adds a rule: option 2 aligns the scale view to the right, any other
     * option to the left.
     */
    private void applyGravity(RelativeLayout.LayoutParams params) {
        if (KeyboardSettings.isOneHandMode()) {
            params.addRule(KeyboardSettings.getOneHandOption() == 2 ?
                    RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        }
    }

    @Override
    protected void initContent(Context context) {
        // Resources and inflation come from the IME instead of the context argument, so the layout
        // uses the keyboard service's configuration.
        resources = ime.getResources();
        RelativeLayout popupContent = (RelativeLayout) LayoutInflater.from(ime).inflate(R.layout.popupwindow_content, null);
        // view init
        View vExtra = popupContent.findViewById(R.id.extra_transparent);
        final DragScaleLayout scaleView = popupContent.findViewById(R.id.scale_view);
        final RelativeLayout.LayoutParams scaleViewLP = (RelativeLayout.LayoutParams) scaleView.getLayoutParams();
        scaleView.setLatinIme(ime);
        applyGravity(scaleViewLP);
        /**
         * =============================================
         *                    listener
         * =============================================
         */

        scaleView.setOnScaleViewEventListener(new DragScaleLayout.OnScaleViewEventListener() {
            /**
             * text sliderView change callback
             */
            @Override
            public void onSliderChanged() {
                applyGravity(scaleViewLP);
            }

            /**
             * sliderView change end callback
             */
            @Override
            public void onSliderChangeEnd() {
                // The saved height is one more than the scale view reports. The container is then
                // resized and the input view restarted, in that order, so the keyboard is rebuilt
                // at the new size.
                KeyboardSettings.saveKeyboardHeight(scaleView.getKeyboardHeight() + 1, ime);
                applyHeight();
                ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
                BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
                if (KeyboardSettings.isOneHandMode()) {
                    KeyboardSettings.saveOneHandWidth(scaleView.getKeyboardWidth());
                    boardInputModule.applyOneHandMode();
                } else {
                    boardInputModule.exitOneHandMode();
                }
            }

            /**
             * text cancel listener
             */
            @Override
            public void onCancel() {
                ResizePopup.this.dismiss();
            }

            /**
             * text reset listener
             */
            @Override
            public void onReset() {
                // The scale is reset only when the stored height differs from the default. Saving
                // and applying below always run.
                int defHeight = KeyboardSettings.getDefaultKeyboardHeight(getResources());
                if (defHeight != KeyboardSettings.getKeyboardHeight(ime)) {
                    scaleView.resetScale();
                }
                if (null == ime) {
                    return;
                }
                KeyboardSettings.saveKeyboardHeight(defHeight, ime);
                int availableWidth = ResourceUtils.getAvailableWidth(getResources());
                // getFraction multiplies the resource fraction by the available width: for
                // example, 80% of 1080 px gives 864 px.
                int def = (int) getResources().getFraction(R.fraction.one_hand_keyboard_default_width, availableWidth, availableWidth);
                KeyboardSettings.saveOneHandWidth(def);

                applyHeight();
                // The width is applied to the container only in one-hand mode, although the
                // default width is saved in both modes.
                if (KeyboardSettings.isOneHandMode()) {
                    applyWidth(def);
                }
                ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
                ResizePopup.this.dismiss();
            }

            private void applyHeight() {
                RelativeLayout keyboardContainer = KeyboardUiUtil.getKeyboardContainer();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
                // Reads the height back from KeyboardUiUtil after it was saved, rather than using
                // the slider's value directly.
                layoutParams.height = KeyboardUiUtil.getKeyboardHeight();
                keyboardContainer.setLayoutParams(layoutParams);
                KeyboardUiUtil.refreshInputView();
                if (sizePipeline == null) {
                    SuggestionRegistry serviceState = (SuggestionRegistry) ServiceManager.getService(ServiceType.SERVICE_STATE);
                    sizePipeline = serviceState.createItem("SetSizePopupWindow", "KeyboardSize");
                }
                sizePipeline.put("reset_size_pipeline", layoutParams.height);
            }

            private void applyWidth(int width) {
                RelativeLayout keyboardContainer = KeyboardUiUtil.getKeyboardContainer();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
                // The container is made wider than the keys by the one-hand bar's size, so the bar
                // fits beside them.
                layoutParams.width = width + getResources().getDimensionPixelOffset(R.dimen.one_hand_bar);
                keyboardContainer.setLayoutParams(layoutParams);
            }
        });

        // 上部空白点击后 收起弹出View
        vExtra.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ResizePopup.this.dismiss();
                // Returns false so the touch is not consumed, while the popup still closes on the
                // first touch.
                return false;
            }
        });

        // 设置popup 上下左右 位置
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int top = location[1];

        // 设置popup window 超出androidKeyboard View 部分
        int offset = NetworkUtils2.getTopOffset(anchorView) + DensityUtils.dp2px(ime, 60f) / 2;

        scaleViewLP.topMargin = top - offset;

        scaleView.setLayoutParams(scaleViewLP);

        // Passes the same offset to the scale view so its drag math can allow for the margin.
        scaleView.setCompateMargTop(offset);

        // The window is as wide as its parent and 6/5 of the screen tall: 2400 px on a 2000 px
        // screen.
        popupWindow = new DismissablePopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, NetworkUtils2.getScreenHeight(ime) * 6 / 5);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    protected void showAt(View anchor) {
        if (popupWindow == null || popupWindow.isShowing()) return;
        // Shows against the anchor given to the constructor, not the anchor argument, at the
        // bottom of the screen.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * do hide
     */
    public void dismiss() {
        // Unlike hide, this leaves popupWindow set and the popup registered. A later
        // PopupManager.show therefore calls showAt on the existing window without rebuilding it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}

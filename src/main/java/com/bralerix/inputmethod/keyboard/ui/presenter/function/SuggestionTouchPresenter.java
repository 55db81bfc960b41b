/*
 * Styles suggestion text views and turns touches on them into a preview popup and text input.
 * onUpdate takes a list of view ids, applies the theme's suggestion color and text size to each
 * view, and installs one shared touch listener. That listener shows a preview on press and hides
 * it on release or cancel. On release it also posts the view's text as a KEYBOARD_CODE_TEXT event.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SuggestionTouchPresenter extends Presenter {

    @Override
    public void onUpdate(Object data) {
        Resources resources = view.getResources();
        // The dimension is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid being
        // scaled again as sp.
        float textSize = resources.getDimensionPixelSize(R.dimen.suggestion_text_size);
        int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0);
        // data must be an ArrayList of Integer view ids.
        for (Integer vid : (ArrayList<Integer>)data) {
            TextView textView = viewHelper.select(vid).asTextView();
            // update text color
            textView.setTextColor(color);
            // add touch listener for popup
            textView.setOnTouchListener(touchListener);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onRefresh() {

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KeyboardView keyboardView = KeyboardUiUtil.getKeyboardView();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (keyboardView != null) {
                    // A single character gets a preview top of 1.2 times the view height and hitY
                    // 0. Longer text uses the plain height and hitY equal to the text size. For
                    // example, a 40 px view gives top 48 for "a" and top 40 for "the".
                    int top = (int) (v.getHeight() * 1.2);
                    // Every view this listener is attached to is cast to AppCompatTextView.
                    AppCompatTextView textView = (AppCompatTextView) v;
                    int hitY = 0;
                    if (textView.getText().length() > 1) {
                        hitY = (int) (textView.getTextSize());
                        top = v.getHeight();
                    }
                    keyboardView.showSuggestionPreview(textView.getText().toString(), (int) v.getX(),
                            (int) v.getY(), v.getWidth(), top, hitY);
                }
                // A KEYBOARD_CODE_FEEDBACK event is posted on every press, even when there is no
                // keyboard view.
                KeyboardEvent.EventPayload payloadEvent = new KeyboardEvent.EventPayload(0, 0, true);
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_FEEDBACK, payloadEvent));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (keyboardView != null) {
                    keyboardView.dismissSuggestionPreview(null);
                }
                // The text is read now and posted through a Handler, so the text event is sent
                // only after this touch callback returns.
                final String text = ((AppCompatTextView) v).getText().toString();
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_TEXT, text));
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (keyboardView != null) {
                    keyboardView.dismissSuggestionPreview(null);
                }
            }
            // Returning true consumes the DOWN, so the view also receives the UP or CANCEL that
            // ends the gesture.
            return true;
        }
    };
}

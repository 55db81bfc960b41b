package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.keyboardtheme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Language board: one row per enabled keyboard language. It gets the keyboard's touches (through
 * LanguageModule), so rows are hit-tested here: the row under the finger is pressed, and lifting
 * the finger on a row switches to its language and closes the board.
 */
public class LanguageView extends RelativeLayout {

    private final List<KeyboardSubtype> subtypes = new ArrayList<>();
    private final List<TextView> rows = new ArrayList<>();
    private LinearLayout rowContainer;
    private TextView pressedRow;
    private final Rect hitRect = new Rect();

    public LanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rowContainer, params);
    }

    /**
     * The rows are those of the languages enabled when the board is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // covers the keys, on the keyboard's background, as the sticker board does
        setBackground(ThemeManager.getInstance().getDrawableByName("keyboardBackground"));
        subtypes.clear();
        rows.clear();
        rowContainer.removeAllViews();
        int textColor = ThemeManager.getInstance().getResourceId("emojiBaseContainerColor");
        subtypes.addAll(KeyboardLanguageManager.getInstance().getEnabledSubtypes());
        for (KeyboardSubtype subtype : subtypes) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setTextColor(textColor);
            row.setText(subtype.getName());
            rowContainer.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            rows.add(row);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TextView row = findRow((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPressedRow(row);
                break;
            case MotionEvent.ACTION_UP:
                setPressedRow(null);
                if (row != null) {
                    selectLanguage(subtypes.get(rows.indexOf(row)));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressedRow(null);
                break;
            default:
                break;
        }
        return true;
    }

    private TextView findRow(int x, int y) {
        for (TextView row : rows) {
            row.getHitRect(hitRect);
            hitRect.offset(rowContainer.getLeft(), rowContainer.getTop());
            if (hitRect.contains(x, y)) {
                return row;
            }
        }
        return null;
    }

    private void setPressedRow(TextView row) {
        if (pressedRow == row) {
            return;
        }
        if (pressedRow != null) {
            pressedRow.setPressed(false);
            pressedRow.setAlpha(1f);
        }
        pressedRow = row;
        if (row != null) {
            row.setPressed(true);
            row.setAlpha(0.5f);
        }
    }

    private void selectLanguage(KeyboardSubtype subtype) {
        KeyboardUiUtil.applyLocaleSetting(subtype);
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY));
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_LANGUAGE);
    }
}

package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.view.View;

import com.bralerix.inputmethod.keyboard.internal.KeyIconSet;
import com.bralerix.inputmethod.keyboard.internal.PreviewParams;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the keyboard of a key's alternatives: up to {@link #MAX_COLUMNS} keys per row, each the
 * size of the pressed key (or of the key preview when that is wider), the first row at the
 * bottom next to the key.
 */
public class MoreKeysKeyboardBuilder {
    private static final int MAX_COLUMNS = 5;

    public static class Builder {
        private final Context context;
        private final Key parentKey;
        private final View parentView;
        private final PreviewParams previewParams;

        public Builder(Context context, Key parentKey, View parentView, PreviewParams previewParams) {
            this.context = context;
            this.parentKey = parentKey;
            this.parentView = parentView;
            this.previewParams = previewParams;
        }

        public Keyboard build() {
            Key.MoreKeySpec[] moreKeys = parentKey.getMoreKeys();
            int count = moreKeys == null ? 0 : moreKeys.length;
            int columns = Math.max(1, Math.min(count, MAX_COLUMNS));
            int rows = count == 0 ? 0 : (count + columns - 1) / columns;
            int keyWidth = parentKey.getWidth();
            if (previewParams != null && previewParams.width > keyWidth) {
                keyWidth = previewParams.width;
            }
            int keyHeight = parentKey.getHeight();
            int maxWidth = parentView != null && parentView.getWidth() > 0
                    ? parentView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
            if (keyWidth * columns > maxWidth) {
                keyWidth = maxWidth / columns;
            }

            List<Key> keys = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int row = i / columns;
                int column = i % columns;
                Key.MoreKeySpec spec = moreKeys[i];
                // the first row goes at the bottom, closest to the finger
                int y = (rows - 1 - row) * keyHeight;
                Key key = new Key(null, spec.label, null, KeyIconSet.ICON_UNDEFINED, spec.code,
                        spec.outputText, column * keyWidth, y, keyWidth, keyHeight, 0, 0, null);
                key.setPosition(parentKey.getLayoutId(), rows - row, column + 1,
                        Math.min(columns, count - row * columns));
                keys.add(key);
            }
            Keyboard parent = KeyboardUiUtil.getKeyboard();
            Keyboard.KeyboardId id = new Keyboard.KeyboardId(
                    parent == null ? null : parent.id.subtype, parentKey.getLayoutId(),
                    parent == null ? KeyboardSwitcher.MODE_TEXT : parent.id.mode);
            return new Keyboard(id, parent == null ? new KeyIconSet() : parent.iconsSet,
                    keys.toArray(new Key[0]), keyWidth * columns, keyHeight * rows, keyWidth,
                    keyHeight, 0, 0);
        }
    }
}

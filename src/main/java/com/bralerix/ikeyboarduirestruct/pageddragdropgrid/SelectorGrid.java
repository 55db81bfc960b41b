package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.inputmethod.latin.LatinIME;

/**
 * The keyboard menu's text selection tool: moves the cursor, selects all, and cuts, copies or
 * pastes in the editor the keyboard is typing into.
 */
public class SelectorGrid {

    private static final String[] LABELS = {"←", "→", "↑", "↓", "Select all", "Cut", "Copy", "Paste"};

    private final GridView gridView;

    SelectorGrid(Context context) {
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, LABELS));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                perform(position);
            }
        });
    }

    public View getView() {
        return gridView;
    }

    private void perform(int position) {
        InputConnection ic = LatinIME.getInstance() != null
                ? LatinIME.getInstance().getCurrentInputConnection() : null;
        if (ic == null) {
            return;
        }
        switch (position) {
            case 0:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case 1:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case 2:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_UP);
                break;
            case 3:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case 4:
                ic.performContextMenuAction(android.R.id.selectAll);
                break;
            case 5:
                ic.performContextMenuAction(android.R.id.cut);
                break;
            case 6:
                ic.performContextMenuAction(android.R.id.copy);
                break;
            case 7:
                ic.performContextMenuAction(android.R.id.paste);
                break;
        }
    }

    private static void sendKey(InputConnection ic, int keyCode) {
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}

package com.bralerix.menu.view.pop.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.pop.PopupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the texts on the system clipboard; tapping one types it into the current editor.
 */
public class ClipboardMenuPopup extends PopupItem {

    private final List<String> texts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Context context;

    @Override
    protected View createView(final Context context) {
        this.context = context;
        final int textColor = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.WHITE);

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                view.setMaxLines(2);
                view.setEllipsize(TextUtils.TruncateAt.END);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputManager.getInstance().commitText(texts.get(position));
            }
        });
        return listView;
    }

    /**
     * Reads the clipboard again each time the popup opens.
     */
    @Override
    protected void onShow() {
        super.onShow();
        texts.clear();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                CharSequence text = clip.getItemAt(i).coerceToText(context);
                if (!TextUtils.isEmpty(text)) {
                    texts.add(text.toString());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}

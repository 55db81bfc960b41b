package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.model.app.Emoji;

import java.util.ArrayList;
import java.util.List;

/** The keyboard menu's emoji style grid: the emoji styles on the device; a tap selects one. */
public class DragDropGridPage {

    private final GridView gridView;
    private final ArrayAdapter<String> adapter;
    private final List<Emoji> emojis = new ArrayList<>();

    private DragDropGridPage(Context context) {
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settings().setEmojiStyle(emojis.get(position).pkgName);
            }
        });
    }

    public static DragDropGridPage create(Context context) {
        return new DragDropGridPage(context);
    }

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
    }

    public View getView() {
        return gridView;
    }

    /** Reloads the emoji styles. */
    public void onShow() {
        emojis.clear();
        emojis.addAll(EmojiPackageManager.getInstance().getEmojis());
        adapter.clear();
        for (Emoji emoji : emojis) {
            adapter.add(TextUtils.isEmpty(emoji.name) ? emoji.pkgName : emoji.name);
        }
        onSelect();
    }

    /** Checks the current emoji style. */
    public void onSelect() {
        String current = settings().getEmojiStyle();
        for (int i = 0; i < emojis.size(); i++) {
            if (TextUtils.equals(current, emojis.get(i).pkgName)) {
                gridView.setItemChecked(i, true);
            }
        }
    }
}

package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.model.app.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard menu's emoji style grid: the built-in styles, then the emoji packs on the device; a
 * tap selects one.
 */
public class DragDropGridPage extends SingleChoiceGrid {

    private final List<Emoji> emojis = new ArrayList<>();

    private DragDropGridPage(Context context) {
        super(context, 3);
    }

    @Override
    void onPick(View view, int position) {
        settings().setEmojiStyle(emojis.get(position).pkgName);
    }

    public static DragDropGridPage create(Context context) {
        return new DragDropGridPage(context);
    }

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
    }

    /** Reloads the emoji styles. */
    public void onShow() {
        emojis.clear();
        emojis.addAll(EmojiPackageManager.getInstance().getDefaultEmojis());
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

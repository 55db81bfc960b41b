package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.view.View;

import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.tracking.BaseTracker;
import com.bralerix.inputmethod.keyboard.ui.tracking.EmojiTracker;
import com.bralerix.manager.FunTriggerManager;
import com.bralerix.util2.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoji content model. Categories and their emojis come from the emoji service, page 0 ("recent")
 * holding the recent emojis. A tapped emoji is typed into the editor and moved to the front of the
 * recent emojis.
 */
public class EmojiModel extends FunContentModel implements EmojiLoader.Listener {

    private final EmojiTracker eventSender = new EmojiTracker();
    private OnFetchCategoriesFinishListener fetchFinishListener;
    private Map<String, List<EmojiFunItem>> categoryEmojis = new HashMap<>();

    private final FunItemModel.OnItemClickListener emojiClickListener = new FunItemModel.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, FunItemModel item) {
            EmojiFunItem emoji = (EmojiFunItem) item.dataItem;
            KeyboardUiUtil.getKeyboardView().getActionListener().sendText(EmojiLoader.getKeyText(emoji));
            getLoader().addRecentEmoji(emoji);
            // Mode 0 plays the emoji combo when the keyboard comes back to this field soon.
            if (DeviceUtils.isInputRecordEnabled()) {
                FunTriggerManager.getInstance().recordInput(0);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position, FunItemModel item) {
            return false;
        }
    };

    EmojiModel() {
    }

    private static EmojiLoader getLoader() {
        return (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
    }

    /**
     * The categories arrive on the main thread once the emoji service has (re)loaded.
     */
    @Override
    public void fetchCategories(OnFetchCategoriesFinishListener listener) {
        fetchFinishListener = listener;
        getLoader().setListener(this);
        getLoader().reloadEmojis(false);
    }

    @Override
    public void cancelFetchCategories() {
        fetchFinishListener = null;
    }

    @Override
    public void onLoadFinish(List<FunCategoryModel> modelList, Map<String, List<EmojiFunItem>> map) {
        categoryEmojis = map;
        if (fetchFinishListener != null) {
            fetchFinishListener.onFetchCategoryFinish(modelList);
        }
    }

    @Override
    public void fetchItems(FunCategoryModel category, OnItemFetchedListener listener) {
        if ("recent".equals(category.getKey())) {
            fetchRecentData(category, listener);
        } else {
            deliver(category, categoryEmojis.get(category.getKey()), listener);
        }
    }

    /**
     * The items are read at once from the loaded data, so there is nothing to cancel.
     */
    @Override
    public void cancelFetchItems() {
    }

    @Override
    public void fetchRecentData(FunCategoryModel category, OnItemFetchedListener listener) {
        deliver(category, getLoader().getRecentEmojis(), listener);
    }

    @Override
    public boolean refreshItems(FunCategoryModel category, OnItemFetchedListener listener) {
        fetchItems(category, listener);
        return true;
    }

    @Override
    public BaseTracker getEventSender() {
        return eventSender;
    }

    /**
     * With the system emoji style the emojis are drawn as text (type 4), otherwise as images (3).
     */
    private void deliver(FunCategoryModel category, List<EmojiFunItem> emojis,
                         OnItemFetchedListener listener) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        int dataType = KeyboardSettings.isSystemSoundName(settings.getEmojiStyle()) ? 4 : 3;
        List<FunItemModel> items = new ArrayList<>();
        if (emojis != null) {
            for (EmojiFunItem emoji : emojis) {
                FunItemModel item = new FunItemModel(category, emoji, dataType);
                item.setOnItemClickListener(emojiClickListener);
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            listener.onResultEmpty();
        } else {
            listener.onFetchFinish(items);
        }
    }
}

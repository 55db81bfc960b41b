package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.model.app.Sticker;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.StickerIndicatorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker group pager (layout keyboard_sticker_view): one tab and one grid per downloaded sticker
 * pack. A sticker tapped while Messenger is picking is sent back to Messenger. Also holds the
 * data the sticker panel passes around: what a sticker list shows ({@link StickerInfo}) and one
 * tab of the group strip ({@link StickerGroup}).
 */
public class StickerView extends OnlineView<StickerView.StickerGroup>
        implements StickerAdapter.StickerClickListener<String> {

    /**
     * One sticker list: the keyword or group name it shows, its source type (5 is a sticker pack
     * installed as an app, whose drawables are looked up in packageName; other local types are
     * files in category) and its display mode.
     */
    public static class StickerInfo {
        public String name;
        public int type;
        public int mode;
        public String packageName;
        /**
         * For stickers stored as files, the folder that holds them.
         */
        public String category;
        /**
         * What opened the list, for example the SupportAppItem of a supported app.
         */
        public Object extra;
    }

    /**
     * One tab of the group strip. Text groups show their name; the others show icon, which for
     * type 2 with format 5 is a drawable name inside packageName and otherwise an image address.
     */
    public static class StickerGroup extends IndicatorItem {
        public String name;
        public String icon;
        public String packageName;
        public int type;
        public int format;
        public boolean isText;
    }

    private final List<Sticker> packs = new ArrayList<>();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected IndicatorAdapter createIndicatorAdapter() {
        return new StickerIndicatorAdapter();
    }

    @Override
    protected ViewPagerAdapter createViewPagerAdapter() {
        return new StickerGroupAdapter();
    }

    @Override
    protected void onViewsCreated() {
    }

    @Override
    protected void onReload() {
        packs.clear();
        packs.addAll(StickerManager.getInstance().getStickers());
        if (packs.isEmpty()) {
            showError();
            return;
        }
        List<StickerGroup> groups = new ArrayList<>();
        for (Sticker pack : packs) {
            StickerGroup group = new StickerGroup();
            group.name = pack.name;
            group.icon = pack.icon;
            groups.add(group);
        }
        ((StickerIndicatorAdapter) getIndicatorAdapter()).setItems(groups);
        getViewPagerAdapter().setItems(groups);
        showContent();
        getIndicator().setCurrentItem(0);
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    @Override
    public void onTagSelected(IndicatorItem item, int index, boolean byClick) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onItemClick(String info, StickerInfo stickerInfo, String path, int position) {
        if (MessageShareActivity.isPickingFromMessenger(hostActivity)) {
            MessageShareActivity.shareImage((MessageShareActivity) hostActivity, path, 2);
        }
    }

    /**
     * One grid of a pack's image files, loaded when its page is made.
     */
    private class StickerGroupAdapter extends OnlineView<StickerGroup>.ViewPagerAdapter<StickerGroup> {
        @Override
        public Object createItem(ViewGroup container, int position) {
            StickerInfo info = new StickerInfo();
            info.name = packs.get(position).name;
            info.type = 1;
            info.category = packs.get(position).localPath;
            LocalStickerView view = new LocalStickerView(hostActivity, info, "sticker_cg");
            view.showList();
            view.setListener(StickerView.this);
            container.addView(view);
            return view;
        }
    }
}

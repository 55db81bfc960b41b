/*
 * Lists fonts in a RecyclerView, one per category, tracks the selected one, and reacts to the font
 * SDK's download callbacks. Each CustomThemeFontHolder is given this adapter both as its select
 * listener and as its FontDownloadCallBack. onStart remembers the font being fetched as
 * pendingFont, and onSucceed swaps in a local-path FontInfo and selects it if it is still pending.
 * While attached to a RecyclerView the adapter is registered on the default EventBus, and a
 * ThemeChangedEvent moves the selection back to the first font.
 */
package com.bralerix.themecreator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontInfo;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.event.ThemeChangedEvent;
import com.bralerix.themecreator.panels.CustomThemeFontHolder;
import com.bralerix.themecreator.unlock.FontFragment;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomThemeFontHolder.FontSelectListener, FontDownloadCallBack {
    private final Object lock = new Object();
    private List<FontInfo> fonts;
    private FontFragment.OnFontSelectedListener listener;
    private FontInfo selectedFont;
    /**
     * Font whose download started most recently; onSucceed auto-selects a finished download only
     * when it matches this one.
     */
    private FontInfo pendingFont;

    public FontListAdapter(FontFragment.OnFontSelectedListener listener) {
        fonts = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Linear search by SDK font key that skips entries whose font is null; returns null when
     * nothing matches.
     */
    private FontInfo findFont(String mFontKey) {
        for (FontInfo font : fonts) {
            if (font.font == null) {
                continue;
            }
            if (font.font.getFontKey().equals(mFontKey)) {
                return font;
            }
        }
        return null;
    }

    public FontInfo getSelectedFont() {
        return this.selectedFont;
    }

    /**
     * Redraws the whole list, since both the old and the new selected rows change.
     */
    public void setSelectedFont(FontInfo selectedFont) {
        this.selectedFont = selectedFont;
        notifyDataSetChanged();
    }

    public void setListener(FontFragment.OnFontSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps only the first font of each category, in HashMap iteration order rather than input
     * order. The kept fonts are appended after any fonts already held, and positions are
     * renumbered over the whole list. Example: A and B in category x and C in category y yield A
     * and C, and B is dropped.
     */
    public void setFonts(List<FontInfo> fonts) {
        synchronized (lock) {
            Map<String, FontInfo> map = new HashMap<>();
            for (int i = 0; i < fonts.size(); i++) {
                FontInfo font = fonts.get(i);
                if (!map.containsKey(font.category)) {
                    map.put(font.category, font);
                }
            }
            List<FontInfo> list = new ArrayList<>();
            for (Map.Entry<String, FontInfo> entry : map.entrySet()) {
                list.add(entry.getValue());
            }
            this.fonts.addAll(list);

            for (int j = 0; j < this.fonts.size(); j++) {
                this.fonts.get(j).setPosition(j);
            }
        }
    }

    @Override
    public void onFontSelected(FontInfo font) {
        if (listener != null) {
            String fontName = font.font == null ? "" : font.font.getFontKey();
            String fontCategory = font.category;
            ThemeCreatorAnalytics.logApplyFontInfo(AppContext.getContext(), fontName, fontCategory);
            listener.onFontSelected(font);
        }
        setSelectedFont(font);
    }

    /**
     * Cancel, pause, wait and progress callbacks leave the list unchanged.
     */
    @Override
    public void canceled(String fontKey) {

    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the unregister in onDetachedFromRecyclerView, so reset only runs while the
        // adapter is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontInfo fontInfo = fonts.get(position);
        boolean selected = fontInfo.equals(selectedFont);
        ((CustomThemeFontHolder) holder).bind(fontInfo, selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_custom_theme_font_item, parent, false);
        return new CustomThemeFontHolder(view, this, this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onFailed(String fontKey, int statusCode, String errorMsg) {
        FontInfo fontInfo = findFont(fontKey);
        fontInfo.setDownloadFail(true);
        Toast.makeText(AppContext.getContext(), "Poor network conditions", Toast.LENGTH_SHORT).show();
        notifyItemChanged(fontInfo.getPosition());
    }

    @Override
    public void onStart(String fontKey) {
        // Recorded so that onSucceed can select this font once its download completes; any earlier
        // failure flag is cleared before the row redraws.
        FontInfo fontInfo = findFont(fontKey);
        pendingFont = fontInfo;
        fontInfo.setDownloadFail(false);
        notifyItemChanged(fontInfo.getPosition());
    }

    @Override
    public void onSucceed(String fontKey, String path) {
        Font font = FontCenter.getInstance().getFontById(fontKey);
        if (FontCenter.getInstance().getDownloadedFonts().contains(font)) {
            for (int i = 0; i < fonts.size(); i++) {
                FontInfo info = fonts.get(i);
                if (info.font == null) {
                    continue;
                }
                if (info.font.equals(font)) {
                    FontInfo newInfo = new FontInfo(font.getFontName(),
                            font.getEnLocalPath(), "hiFont", info.preview, false,
                            3);
                    newInfo.font = font;
                    newInfo.setPosition(info.getIndex());
                    fonts.set(i, newInfo);
                    if (pendingFont != null && pendingFont.font.equals(font)) {
                        onFontSelected(newInfo);
                    } else {
                        notifyDataSetChanged();
                    }
                    // Only the first matching entry is replaced.
                    return;
                }
            }
        }
    }

    @Override
    public void onUpgrade(String fontKey, long finished, long total) {

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((CustomThemeFontHolder) holder).release();
    }

    @Override
    public void paused(String fontKey) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reset(ThemeChangedEvent event) {
        if (selectedFont != null && fonts.size() != 0) {
            selectedFont = fonts.get(0);
            notifyDataSetChanged();
        }
    }

    @Override
    public void waited(String fontKey) {

    }
}

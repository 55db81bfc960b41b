/*
 * Lists locally available fonts in a RecyclerView, drawing each row's preview in its own typeface
 * and marking the one in use. The mark is worked out again on every bind, from the active custom
 * theme or from the listener's current font name, and row taps go to the FontSelectListener before
 * the whole list is redrawn. In edit mode rows show a delete button instead of selection icons;
 * deleting asks to uninstall a packaged font, removes a FontCenter font, or only drops the row.
 * setFonts replaces the contents under a lock.
 */
package com.bralerix.font.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.modularization.Theme;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.xinmei365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    boolean editMode = false;
    /**
     * Owned by the adapter; refilled only by setFonts, while delete clicks remove entries from it
     * directly.
     */
    private List<FontInfo> fonts;
    /**
     * Only setFonts holds this lock; binds and deletes do not.
     */
    private final Object lock = new Object();
    private FontSelectListener listener;

    public FontListAdapter(FontSelectListener listener) {
        this.listener = listener;
        fonts = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.home_item_font_local, viewGroup, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (fonts == null || position > fonts.size()) {
            return;
        }
        // font and position are captured by the click listeners, so each listener acts on the row
        // as it was when last bound.
        final FontInfo font = fonts.get(position);
        final FontViewHolder holder = (FontViewHolder) viewHolder;
        holder.previewText.setText(DeviceUtils.selectString(holder.previewText.getContext(), R.string.font_preview_text_l, R.string.font_preview_text_s));
        holder.previewText.setTypeface(font.getTypeface(holder.previewText.getContext()));
        // fonts of type 1 cannot be deleted
        if (editMode && font.type != 1) {
            // Edit mode swaps the selection icons for the delete button and the name background.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selectedIconBg.setVisibility(View.GONE);
            holder.nameBg.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIconBg.setVisibility(View.VISIBLE);
            holder.nameBg.setVisibility(View.GONE);
        }
        // With a custom theme active, only version-1 themes mark a row, the one equal to the
        // theme's FontInfo; other versions mark none.
        if (ThemeManager.getInstance().isCustomThemeActive()) {
            CustomThemeResources theme = (CustomThemeResources) ThemeManager.getInstance().getTheme();
            if (theme.getVersion() == 1) {
                boolean isCurrent = font.equals(theme.getFont());
                holder.selectedView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } else if (!(ThemeManager.getInstance().isCustomThemeActive() &&
                ((CustomThemeResources) ThemeManager.getInstance().getTheme()).canChangeFont())) {
            boolean notCurrent = false;
            // With no stored font name, the row with an empty name is marked current only when the
            // theme module is supported and has no theme font type; every named row stays
            // unmarked.
            if (listener.getCurrentFontName() == null) {
                notCurrent = TextUtils.isEmpty(font.name);
                notCurrent = !notCurrent || (!Theme.isSupport() || Theme.getInstance().getThemeFontType() != null);
            } else if (ThemeManager.getInstance().isCustomThemeActive()) {
                if (Theme.getInstance().getThemeFontType() == null) {
                    notCurrent = !listener.getCurrentFontName().equals(font.name);
                } else {
                    notCurrent = Font.isUsingThemeFont() || !listener.getCurrentFontName().equals(font.name);
                }
            } else {
                // Otherwise a row is current when its name equals the listener's current name
                // exactly.
                notCurrent = !listener.getCurrentFontName().equals(font.name);
            }
            holder.selectedView.setVisibility(notCurrent ? View.GONE : View.VISIBLE);
        } else {
            boolean isCurrent = false;
            holder.selectedView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit-mode taps do nothing; rows there change only through the delete button.
                if (editMode) {
                    return;
                }
                listener.onFontSelected(font, position);
                // The listener may change the current font, so all rows are rebound to move the
                // mark.
                notifyDataSetChanged();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 asks the system to uninstall the font's package, type 3 deletes it
                // through FontCenter, and any other type is only taken off the list.
                switch (font.type) {
                    case 2:
                        // font installed as a separate package: ask to uninstall it
                        Uri uri = Uri.parse("package:" + font.packageName);
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        // Lets the delete screen start even when the view's context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                        break;
                    case 3:
                        // font downloaded through FontCenter
                        FontCenter.getInstance().deleteFont(font.sdkFont);
                        break;
                    default:
                        break;
                }
                // The row is removed straight away, before the user has confirmed any uninstall.
                fonts.remove(font);
                notifyDataSetChanged();
                TraceLogger.logEvent(v.getContext(), "font_local", "font_delete", "item");
            }
        });

    }

    /**
     * Copies the caller's entries into the adapter's own list; passing null throws from addAll.
     */
    public void setFonts(List<FontInfo> fonts) {
        synchronized (lock) {
            this.fonts.clear();
            this.fonts.addAll(fonts);
            notifyDataSetChanged();
        }
    }

    /**
     * Rows already on screen keep their look until they are bound again, so callers must refresh
     * the list after switching.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * getCurrentFontName is asked on each bind outside a custom theme; a null result takes the
     * separate empty-name path in onBindViewHolder.
     */
    public interface FontSelectListener {
        void onFontSelected(FontInfo font, int index);

        String getCurrentFontName();
    }

    /**
     * Holds the views of one home_item_font_local row, looked up once when the holder is created.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView selectedIcon;
        public AppCompatImageView selectedIconBg;
        public AppCompatImageView nameBg;
        public AppCompatTextView previewText;
        public AppCompatImageButton deleteButton;
        public View selectedView;

        public FontViewHolder(View itemView) {
            super(itemView);
            previewText = (AppCompatTextView) itemView.findViewById(R.id.text_font_preview);
            nameBg = (AppCompatImageView) itemView.findViewById(R.id.name_bg);
            deleteButton = (AppCompatImageButton) itemView.findViewById(R.id.action_delete);
            // This id comes from the com.drarino.appkit R class, not from the app's.
            selectedView = itemView.findViewById(com.drarino.appkit.R.id.selected);
            selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.icon_selected);
            selectedIconBg = (AppCompatImageView) itemView.findViewById(R.id.icon_selected_bg);
        }
    }
}

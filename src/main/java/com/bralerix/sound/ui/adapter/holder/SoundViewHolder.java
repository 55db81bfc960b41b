/*
 * Holds the views of one sound cell and fills its thumbnail and name from a Sound. bind picks the
 * image by sound type: the current theme's preview for the theme sound, an "ic_preview" drawable
 * read from another installed package for sound packs, or a drawable named by the sound's icon
 * field in the app itself. A generic sound image is used whenever lookup or loading fails.
 * SoundAdapter calls bind first and then sets the visibility of the public views and the preview
 * and VIP markers itself.
 */
package com.bralerix.sound.ui.adapter.holder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Sound;
import com.bralerix.widget.RatioImageView;

public class SoundViewHolder extends RecyclerView.ViewHolder {
    public RatioImageView thumbnail;
    public AppCompatImageView nameBg;
    public AppCompatImageView superThemeIcon;
    public AppCompatImageButton deleteButton;
    public View selectedOverlay;
    public AppCompatImageView selectedIcon;
    public AppCompatImageView selectedBgIcon;
    private ImageView previewHint;
    private View vipBadge;

    public SoundViewHolder(View view) {
        super(view);
        thumbnail = (RatioImageView) view.findViewById(R.id.image_view);
        nameBg = (AppCompatImageView) view.findViewById(R.id.name_bg);
        superThemeIcon = (AppCompatImageView) view.findViewById(R.id.sound_super_theme_icon);
        deleteButton = (AppCompatImageButton) view.findViewById(R.id.delete_button_action);
        // The selection overlay id comes from another module's R class, not from the one used for
        // the rest of the cell.
        selectedOverlay = view.findViewById(com.drarino.appkit.R.id.selected);
        selectedIcon = (AppCompatImageView) view.findViewById(R.id.icon_selected);
        selectedBgIcon = (AppCompatImageView) view.findViewById(R.id.icon_selected_bg);
        previewHint = (ImageView) view.findViewById(R.id.image_preview_hint);
        vipBadge = view.findViewById(R.id.image_vip);
    }

    public void setPreviewResource(int resource) {
        // Does nothing when the layout has no preview hint view; 0 hides it, and any other id
        // shows that image.
        if (previewHint == null) return;
        if (resource == 0) {
            previewHint.setVisibility(View.GONE);
        } else {
            previewHint.setImageResource(resource);
            previewHint.setVisibility(View.VISIBLE);
        }
    }

    public void bind(Sound sound) {
        int resourceId = 0;
        Drawable sw = null;
        // For an installed pack, the name is overwritten on the Sound itself with the package's
        // app label, so later users of the same object, such as the apply flow, see that label; if
        // the package lookup fails, the old name stays.
        if (sound.type == 3) {
            PackageManager pm = thumbnail.getContext().getPackageManager();
            try {
                sound.name = pm.getApplicationLabel(pm.getApplicationInfo(sound.pkgName, 0)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sound.type == 4) {
            BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
            if (theme != null) {
                sw = theme.getPreviewDrawable();
            }
            // Falls back to the launcher icon when there is no current theme or the theme has no
            // preview drawable.
            if (sw == null) {
                thumbnail.setImageResource(R.mipmap.ic_launcher);
            } else {
                thumbnail.setImageDrawable(sw);
            }
            superThemeIcon.setVisibility(View.VISIBLE);
        } else {
            superThemeIcon.setVisibility(View.GONE);
            Context thumbnailContext = thumbnail.getContext();
            Resources resources = thumbnailContext.getResources();
            Context pluginContext = thumbnailContext;
            if (sound.type == 3) {
                try {
                    // The package context makes the drawable id resolve against the pack's own
                    // resources and load from them; if the package is not found, the context stays
                    // the app's and the id stays 0.
                    pluginContext = thumbnail.getContext().createPackageContext(sound.pkgName,
                            Context.CONTEXT_IGNORE_SECURITY);
                    resourceId = pluginContext.getResources().getIdentifier("ic_preview", "drawable", sound.pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                resourceId = resources.getIdentifier(sound.icon, "drawable", thumbnailContext.getPackageName());
            }
            // A zero id from any branch switches back to the app context together with the generic
            // image, since that id belongs to the app's resources.
            if (resourceId == 0) {
                pluginContext = thumbnail.getContext();
                resourceId = R.drawable.sound_item_img;
            }
            try {
                thumbnail.setImageDrawable(ContextCompat.getDrawable(pluginContext, resourceId));
            } catch (Exception e) {
                e.printStackTrace();
                thumbnail.setImageResource(R.drawable.sound_item_img);
            }
        }
    }

    public void setVipVisible(boolean visible) {
        // Does nothing when the layout has no VIP badge view.
        if (vipBadge == null) return;
        vipBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

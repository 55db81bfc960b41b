/*
 * Binds one emoji-style entry into a list cell. It marks the entry as selected when it matches the
 * style saved in keyboard settings, chooses between a text preview and an image, toggles the
 * action and selection views, and loads a preview image. Type 3 entries take their drawable, and a
 * missing name, from the installed package named by pkgName. Type 4 entries other than "Default"
 * load a preview URL, and the rest use a drawable named by icon in this app. Every image load
 * skips the disk cache.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.drarino.appkit.R;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.model.app.Emoji;
import com.bralerix.util.resource.ResourceStreamLoader;
import com.bralerix.widget.LayoutSensitiveTextView;
import com.bralerix.widget.RatioImageView;

public class EmojiHolder extends RecyclerView.ViewHolder {

    public View itemContainer;
    public RatioImageView imageView;
    public AppCompatImageButton actionButton;
    public LayoutSensitiveTextView previewText;
    public AppCompatImageView nameBackground;
    public View selectedView;
    public AppCompatImageView iconSelected;
    public AppCompatImageView iconSelectedBg;

    public EmojiHolder(View view) {
        super(view);
        itemContainer = view.findViewById(R.id.container);
        imageView = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.image_view);
        actionButton = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.button_action);
        previewText = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.text_preview);
        // The callback receives the available width. If one row of four emoji measures narrower
        // than that width, the preview uses four per row in three rows; otherwise it uses three
        // per row in four rows. For example, a row measuring 120px in a 200px view gets the
        // four-column text.
        previewText.setOnLayoutCallback(new LayoutSensitiveTextView.LayoutCallback() {
            @Override
            public void onLayout(int availableWidth, int height) {
                float ouriginalWidth = previewText.getPaint().measureText("😀 😃 😊 ☺");
                if (Float.compare(ouriginalWidth, availableWidth) < 0) {
                    previewText.setText("😀 😃 😊 ☺\n😚 😜 😝 😳\n😒 😞 😣 😂");
                } else {
                    previewText.setText("😀 😃 😊\n☺ 😚 😜\n😝 😳 😒\n😞 😣 😂");
                }
            }
        });
        nameBackground = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.name_bg);
        selectedView = view.findViewById(R.id.selected);
        iconSelected = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.icon_selected);
        iconSelectedBg = view.findViewById(com.mittit.coolkeyboard.emoji.R.id.icon_selected_bg);
    }

    public void bindEmoji(Emoji emoji, boolean showActionMenu) {
        if (emoji == null) {
            return;
        }
        // The settings service is looked up on each bind. The stored style is matched as a suffix
        // of the name when the flag is set, and of the package name otherwise.
        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        boolean selected;
        if (FeatureFlags.flagLarge) {
            selected = emoji.name.endsWith(keyboardSettings.getEmojiStyle());
        } else {
            selected = emoji.pkgName.endsWith(keyboardSettings.getEmojiStyle());
        }

        selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);

        // Type 1 entries never enter the drawable branches below. resId stays 0 for them, so the
        // transparent drawable is loaded into the hidden image view.
        boolean useTextPreview = (emoji.type == 1 && KeyboardSettings.isSystemSoundName(emoji.name));
        if (useTextPreview) {
            imageView.setVisibility(View.GONE);
            previewText.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);
        }

        // Both branches set all four views because holders are recycled and may still show the
        // state of an earlier entry.
        if (showActionMenu && emoji.type == 3) {
            actionButton.setVisibility(View.VISIBLE);
            iconSelected.setVisibility(View.GONE);
            iconSelectedBg.setVisibility(View.GONE);
            nameBackground.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
            iconSelected.setVisibility(View.VISIBLE);
            iconSelectedBg.setVisibility(View.VISIBLE);
            nameBackground.setVisibility(View.GONE);
        }

        // The label of the installed application is written back into the Emoji object, so later
        // binds skip this lookup. If the package is not found, the name stays empty.
        if (TextUtils.isEmpty(emoji.name) && emoji.type == 3) {
            PackageManager packageManager = imageView.getContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(emoji.pkgName, 0);
                emoji.name = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int resId = 0;
        Resources res = imageView.getContext().getResources();
        if (emoji.type == 3) {
            try {
                // Another package's Resources are needed for getIdentifier to find that package's
                // drawables. The banner preview is tried first, and the plain preview only when
                // the banner id is 0.
                Context friendContext = imageView.getContext().createPackageContext(emoji.pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
                res = friendContext.getResources();
                resId = res.getIdentifier("keyboard_preview_banner", "drawable", emoji.pkgName);
                if (resId == 0) {
                    try {
                        resId = res.getIdentifier("keyboard_preview", "drawable", emoji.pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When the package context cannot be created, res is still this app's resources,
                // so this lookup searches here under the other package's name.
                try {
                    resId = res.getIdentifier("keyboard_preview", "drawable", emoji.pkgName);
                } catch (Exception ignored) {
                    e.printStackTrace();
                }
            }
        } else if (!useTextPreview) {
            if (emoji.type == 4 && !TextUtils.equals("Default", emoji.name)) {
                String previewUrl = emoji.preview;

                Glide.with(imageView.getContext()).load(previewUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(com.mittit.coolkeyboard.emoji.R.color.image_place_holder)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        ).into(imageView);
                // Returning here keeps the resource load at the end from replacing the remote
                // preview.
                return;
            } else {
                resId = res.getIdentifier(emoji.icon, "drawable", imageView.getContext().getPackageName());
            }
        }
        // An id of 0 means no lookup found a drawable. res is reset because the transparent
        // drawable belongs to this app, not to the other package.
        if (resId == 0) {
            res = imageView.getContext().getResources();
            resId = com.mittit.coolkeyboard.emoji.R.drawable.transparent;
        }
        ResourceStreamLoader.ResourceModel model = new ResourceStreamLoader.ResourceModel(res, resId);
        Glide.with(imageView.getContext()).load(model)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(com.mittit.coolkeyboard.emoji.R.color.image_place_holder)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                )
                .into(imageView);

    }
}

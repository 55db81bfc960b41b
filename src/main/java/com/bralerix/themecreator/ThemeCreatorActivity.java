package com.bralerix.themecreator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.font.FontInfo;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.model.CustomTheme;
import com.bralerix.themecreator.adapter.ThemeEditorPagerAdapter;
import com.bralerix.themecreator.loader.BitmapProcessTask;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.widget.ColorPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Editor of a custom keyboard theme: a preview on top, and the background, button and font pages
 * below. Save adds the theme to ThemeManager and applies it.
 */
public class ThemeCreatorActivity extends BaseActivity {

    private static final String EXTRA_SOURCE = "key_source";
    private static final String EXTRA_THEME_KEY = "key_theme_timestamp";

    /**
     * Receives the processed background picture.
     */
    public interface BlurCallback {
        void onBitmapResult(BitmapProcessTask task, Bitmap bitmap);
    }

    private CustomTheme theme;
    private ImageView previewBackground;
    private TextView previewText;
    private View previewGestureLine;
    private TextView previewPopup;
    private Bitmap pendingBackground;

    /**
     * Opens the editor for a new theme; source names the screen that opened it.
     */
    public static Intent createSourceIntent(Context context, String source) {
        Intent intent = new Intent(context, ThemeCreatorActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    /**
     * Opens the editor for a saved custom theme, found again by its time stamp.
     */
    public static Intent createEditIntent(Context context, CustomTheme theme) {
        Intent intent = new Intent(context, ThemeCreatorActivity.class);
        intent.putExtra(EXTRA_SOURCE, "edit");
        intent.putExtra(EXTRA_THEME_KEY, String.valueOf(theme.timeStamp));
        return intent;
    }

    @Override
    public String getPageName() {
        return "ThemeCreator";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = findTheme(getIntent().getStringExtra(EXTRA_THEME_KEY));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createPreview(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f));

        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        ThemeEditorPagerAdapter pages = new ThemeEditorPagerAdapter(this, getSupportFragmentManager(), pager.getId(), theme);
        pager.setAdapter(pages);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3f));

        // Thumbs 0 to 3: key text, gesture line, key popup and key border colours.
        ColorPickerView colors = new ColorPickerView(this, null);
        colors.setValues(new int[]{theme.textColor, theme.gestureLineColor, Color.DKGRAY, theme.dividerColor});
        colors.setOnColorChangedListener(pages);
        root.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTheme();
            }
        });
        root.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        setTextColor(theme.textColor);
        setGestureLineColor(theme.gestureLineColor);
        Uri background = theme.getOriginalBackgroundUri();
        if (background != null) {
            loadOriginalImage(background, null, false);
        } else {
            previewBackground.setBackgroundColor(theme.backgroundColor);
        }
        if (theme.font != null) {
            setFont(theme.font);
        }
    }

    /**
     * The saved custom theme with that time stamp, or a new theme.
     */
    private CustomTheme findTheme(String themeKey) {
        if (!TextUtils.isEmpty(themeKey)) {
            for (CustomThemeResources resources : ThemeManager.getInstance().getCustomThemes()) {
                if (themeKey.equals(resources.getTimestampText())) {
                    return resources.getCustomTheme();
                }
            }
        }
        // A new theme is told apart from the saved ones by its time stamp, and made by this
        // creator version (fonts and divider opacity included).
        CustomTheme created = new CustomTheme();
        created.timeStamp = System.currentTimeMillis();
        created.version = 4;
        // Key labels start in the default keyboard theme's colour.
        BuiltinKeyboardTheme defaults = ThemeManager.getInstance().getDefaultTheme();
        defaults.loadStyleAttributes();
        created.textColor = defaults.getColorStateList("keyTextColor").getDefaultColor();
        return created;
    }

    private View createPreview() {
        FrameLayout preview = new FrameLayout(this);
        previewBackground = new ImageView(this);
        previewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        preview.addView(previewBackground, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        previewText = new TextView(this);
        previewText.setText("Aa Bb Cc");
        previewText.setTextSize(28);
        preview.addView(previewText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        previewGestureLine = new View(this);
        int lineHeight = (int) (4 * getResources().getDisplayMetrics().density);
        preview.addView(previewGestureLine, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, lineHeight, Gravity.BOTTOM));

        previewPopup = new TextView(this);
        previewPopup.setText("A");
        previewPopup.setTextSize(24);
        previewPopup.setGravity(Gravity.CENTER);
        int popupSize = (int) (48 * getResources().getDisplayMetrics().density);
        preview.addView(previewPopup, new FrameLayout.LayoutParams(popupSize, popupSize,
                Gravity.TOP | Gravity.START));
        return preview;
    }

    public void setTextColor(int color) {
        theme.textColor = color;
        previewText.setTextColor(color);
        previewPopup.setTextColor(color);
    }

    public void setGestureLineColor(int color) {
        theme.gestureLineColor = color;
        previewGestureLine.setBackgroundColor(color);
    }

    /**
     * Shown on the preview's key popup.
     */
    public void setPopupBackgroundColor(int color) {
        previewPopup.setBackgroundColor(color);
    }

    /**
     * styleType is 0 for the flat button, 1 for the normal button and 2 for a downloaded one. The
     * opacity and colour of the key border are kept in the theme and shown behind the preview
     * text.
     */
    public void applyKeyBorderStyle(int styleType, ButtonInfo buttonInfo, int opacity, int color) {
        theme.setButton(styleType, buttonInfo);
        theme.keyBorderOpacity = opacity;
        theme.dividerColor = color;
        previewText.setBackgroundColor(Color.argb(opacity, Color.red(color), Color.green(color),
                Color.blue(color)));
    }

    public void setFont(FontInfo fontInfo) {
        theme.font = fontInfo;
        previewText.setTypeface(fontInfo.getTypeface(this));
        previewPopup.setTypeface(fontInfo.getTypeface(this));
    }

    /**
     * Puts the preview back in its resting state after an edit.
     */
    public void resetPreviewFrame() {
        previewText.setTranslationX(0);
        previewText.setTranslationY(0);
        previewText.setScaleX(1f);
        previewText.setScaleY(1f);
        previewPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the picture as the preview background. With a callback the picture is also processed
     * by BitmapProcessTask and handed to it. customized tells whether the user just chose it.
     */
    public void loadOriginalImage(Uri uri, final BlurCallback callback, final boolean customized) {
        Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (isFinishing()) {
                    return;
                }
                previewBackground.setImageBitmap(bitmap);
                if (customized) {
                    theme.isSaved = false;
                    pendingBackground = bitmap;
                }
                if (callback != null) {
                    new BitmapProcessTask(ThemeCreatorActivity.this, bitmap, 1f, 0, callback).execute();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void saveTheme() {
        if (pendingBackground != null) {
            // The keyboard draws the theme's background from a file of its own.
            File file = new File(getFilesDir(), "custom_theme/" + theme.timeStamp + ".jpg");
            if (DrawableUtils.saveBitmap(pendingBackground, file.getAbsolutePath())) {
                theme.setBackgroundImagePath(file.getAbsolutePath());
            }
        }
        theme.isSaved = true;
        CustomThemeResources resources = ThemeManager.getInstance().addCustomTheme(theme);
        ThemeManager.getInstance().applyTheme(resources, true);
        finish();
    }
}

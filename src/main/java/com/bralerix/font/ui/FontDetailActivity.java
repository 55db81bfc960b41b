/*
 * Shows one SDK font passed in through the intent, previews text in that font, and turns a single
 * button into either a download or an apply action. onCreate reads the font and calls bindFont,
 * which asks FontCenter for a preview typeface (delivered to onSuccess) and picks the button's
 * listener by whether FontCenter already lists the font as downloaded. A download hides the button
 * behind a progress spinner until one of the download callbacks brings it back; success rewires it
 * to apply. Applying writes the font into the stored font settings, or into a version-1 custom
 * theme, then closes this screen and opens the try screen.
 */
package com.bralerix.font.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.font.FontInfo;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseDetailActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.RatioTextView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

public class FontDetailActivity extends BaseDetailActivity<Font> implements CloudFontCallBack, FontDownloadCallBack {

    private Font font;
    private RatioTextView previewText;
    private ProgressBar downloadProgress;

    /**
     * Builds the launch intent; the "key_font" extra is what onCreate reads back, and without it
     * the activity finishes at once.
     */
    public static Intent createIntent(Context context, Font font, String source) {
        Intent intent = new Intent(context, FontDetailActivity.class);
        intent.putExtra("key_font", font);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    protected boolean isDesignerVisible() {
        return false;
    }

    @Override
    protected boolean shouldShowPreview() {
        return false;
    }

    @Override
    protected String getDetailId() {
        return "ca-app-pub-3940256099942544/1033173712";// 测试code
    }

    @Override
    protected String getDetailName() {
        return "font";
    }

    @Override
    protected String getAnalyticsName() {
        return "font_detail";
    }

    @Override
    protected String getSourceName() {
        // Joins the inherited source with the analytics name, so a source of "home" gives
        // "home_font_detail".
        return source + "_" + getAnalyticsName();
    }

    protected void bindFont(final Font font) {
        // sourceTag and itemName are inherited fields; the download listener later sends them as
        // the "n" values of its two analytics events.
        sourceTag = font.getFontKey();

        itemName = font.getFontName();
        // The typeface arrives through onSuccess, which sets it on previewText, so previewText
        // must already be looked up before this runs, as onCreate does.
        FontCenter.getInstance().getTypeface(font, getString(R.string.font_preview_text_l), this);
        // An already-downloaded font gets the apply label and listener straight away; otherwise
        // the button keeps its label and starts a download when tapped.
        if (FontCenter.getInstance().getDownloadedFonts().contains(font)) {
            downloadButton.setText(getString(R.string.apply));
            downloadButton.setOnClickListener(new ApplyClickListener());
        } else {
            downloadButton.setOnClickListener(new DownloadClickListener());
        }
    }

    @Override
    protected void bindDesigner(String designer) {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Cloud Fonts
     */
    @Override
    public void waited(String key) {

    }

    @Override
    public void onStart(String key) {

    }

    @Override
    public void paused(String key) {

    }

    /**
     * Cancel and failure both only undo what the download listener did: the spinner goes and the
     * button comes back, still wired to download.
     */
    @Override
    public void canceled(String key) {
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed(String key, int error_code, String msg) {
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Besides restoring the button, success rewires it to apply, matching what bindFont does for a
     * font that was already downloaded.
     */
    @Override
    public void onSucceed(String key, String path) {
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.apply));
        downloadButton.setOnClickListener(new ApplyClickListener());
    }

    @Override
    public void onUpgrade(String key, long total, long current) {

    }

    @Override
    public void onFailure(FailureInfo failureInfo) {

    }

    /**
     * Returns null when no font was read from the intent.
     */
    public String getFontName() {
        return font != null ? font.getFontName() : null;
    }

    @Override
    public void onSuccess(String s, Typeface typeface) {
        // A null typeface leaves the preview in its current typeface.
        if (typeface == null) return;
        previewText.setTypeface(typeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key that createIntent writes.
        font = (Font) getIntent().getSerializableExtra("key_font");
        previewText = (RatioTextView) findViewById(R.id.text_font_preview);
        previewText.setVisibility(View.VISIBLE);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress_circle);
        // mutate gives this progress bar its own drawable, so the white tint does not change the
        // shared drawable used by other bars.
        downloadProgress.getIndeterminateDrawable().mutate().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Without a font nothing can be bound, so the activity closes right after creation.
        if (font != null) {
            bindFont(font);
        } else {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "FontDetail";
    }

    private class DownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When the second setup step is still pending, its dialog is shown and neither the
            // analytics events nor the download happen.
            if (InputMethodSetupManager.getInstance().checkSecondStepPending(FontDetailActivity.this)) {
                InputMethodSetupManager.getInstance().showSecondStepDialog(FontDetailActivity.this);
                return;
            }

            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("n", itemName);
            extras.put("from", source);


            // The realtime event carries the font key in "n", while the regular event carries the
            // display name and the source.
            TraceLogger.logRealtimeEvent(FontDetailActivity.this, getAnalyticsName(), "download", "item", EventTracker.newExtra().put("n", sourceTag));
            TraceLogger.logEvent(FontDetailActivity.this, getAnalyticsName(), "download", "item", extras);
            onPrepare();
            // The button stays hidden until canceled, onFailed or onSucceed shows it again.
            downloadButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            // Progress and results come back to this activity's FontDownloadCallBack methods.
            FontCenter.getInstance().downloadFont(FontDetailActivity.this, font);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the font's download callbacks when it is destroyed.
        FontCenter.getInstance().removeFontDownloadCallBack(this, font);
    }

    private class ApplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            // Applying is stopped with the third setup dialog while the input method still needs
            // setup.
            if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(FontDetailActivity.this)) {
                InputMethodSetupManager.getInstance().showThirdStepDialog(FontDetailActivity.this);
                return;
            }

            // When a custom theme is active and its canChangeFont returns true, a dialog is shown
            // whose positive button opens the local category screen and whose negative button
            // dismisses it; the font is not applied in that case.
            if (ThemeManager.getInstance().isCustomThemeActive() && ((CustomThemeResources) ThemeManager.getInstance().getTheme()).canChangeFont()) {
                final MaterialDialog dialog = new MaterialDialog.Builder(v.getContext())
                        .content(R.string.msg_font_can_not_set_for_custom_theme)
                        .positiveText(R.string.action_modify_custom_theme)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog modal, DialogAction action) {
                                Intent intent = CategoryLocalActivity.newIntent(v.getContext().getApplicationContext(),
                                        0,
                                        getString(R.string.local_button_text, getString(R.string.title_theme)));
                                startActivity(intent);
                            }
                        })
                        .negativeText(R.string.action_ok)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog modal, DialogAction action) {
                                modal.dismiss();
                            }
                        })
                        .build();
                showDialog(dialog);

                return;
            }

            // A non-empty cool-font style is overwritten before the new font is stored.
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                CoolFont.getInstance().writeCoolFontStyle(FontDetailActivity.this, "");
            }

            //若下载使用FontCenter完成则使用本应用包名
            FontInfo fontInfo = new FontInfo(font.getFontName(), font.getEnLocalPath(), "hiFont", getPackageName(), false, 3);
            //保存下载的字体
            fontInfo.sdkFont = font;
            //移除推荐中的主题推荐字体
            if (Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) {
                // A theme-supplied font type is cleared here, after the apk-theme font setting is
                // written as true.
                com.bralerix.font.Font.writeFontSettingWithApkTheme(getApplicationContext(), true);
                Theme.getInstance().setThemeFontType(null);
            }
            if (ThemeManager.getInstance().isCustomThemeActive()) {
                CustomThemeResources theme = (CustomThemeResources) ThemeManager.getInstance().getTheme();
                // Only version-1 custom themes take the font; if the theme already holds an equal
                // FontInfo, apply returns before any setting is written and the try screen is not
                // opened.
                if (theme.getVersion() == 1) {
                    if (theme.getFont() != null && theme.getFont().equals(fontInfo)) {
                        return;
                    }
                    theme.setFont(fontInfo);
                    com.bralerix.font.Font.writeFontSettingWithCustomTheme(getApplicationContext(), true);
                }
            }
            // The package name, font name and local path are stored for every apply that gets this
            // far; the FontInfo built above uses type 3, the type FontListAdapter deletes through
            // FontCenter.
            com.bralerix.font.Font.writeFontSettingPackageName(getApplicationContext(), getPackageName());
            com.bralerix.font.Font.writeFontSettingName(getApplicationContext(), font.getFontName());
            com.bralerix.font.Font.writeFontSettingPath(getApplicationContext(), font.getEnLocalPath());
            ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).setDefaultFlag(true);
            com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(fontInfo.getTypeface(getApplicationContext()));
            // Finishing before starting the try screen keeps this detail page out of the back
            // stack, so leaving the try screen does not return here.
            FontDetailActivity.this.finish();
            FontDetailActivity.this.startActivity(ThemeTryActivity.createIntent(FontDetailActivity.this, "font", fontInfo.displayName, -1));
        }
    }
}

package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralerix.font.ui.fragment.FontListFragment;
import com.bralerix.font.ui.fragment.LocalFontFragment;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.CategoryFragment;
import com.xinmei365.fontsdk.callback.FontPackChangeFontCallBack;

import java.io.File;
import java.util.List;

/**
 * The font module of this build: the online font list and the local font page, and the keyboard
 * font, which is the one saved in the font settings (by the local font page or the font detail
 * screen) until another is applied.
 */
public class FontModule extends com.bralerix.modularization.Font {

    private String fontFolder;

    /** Loads the saved font as the keyboard font. */
    @Override
    public void initFontType(Context context) {
        String path = readFontSettingPath(context, "");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String packageName = readFontSettingPackageName(context, context.getPackageName());
        boolean fromAssets = !TextUtils.equals(packageName, context.getPackageName());
        FontInfo info = new FontInfo(readFontSettingName(context, ""), path, "", packageName,
                fromAssets, 3);
        Font.setFontTypeWithoutChangeThemeFont(info.getTypeface(context));
    }

    @Override
    public void initFontCenter(String str, Context context) {
    }

    @Override
    public AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, ScanCallback callback,
                                                             String packageName, String fontName) {
        return new FontScanTask(activity, callback, packageName, fontName);
    }

    /** The keyboard font; Typeface.DEFAULT until one is applied. */
    @Override
    public Typeface getFontType(Context context) {
        Typeface typeface = Font.getFontType();
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /** The font the current theme brings, or null. */
    @Override
    public Typeface getThemeFontType(Context context) {
        return Theme.isSupport() ? Theme.getInstance().getThemeFontType() : null;
    }

    @Override
    public void setFontFolder(String folder) {
        fontFolder = folder;
    }

    @Override
    public String getFontFolder() {
        return fontFolder;
    }

    /** Names of the font files in the font folder. */
    @Override
    public String[] getFontList() {
        String[] names = fontFolder == null ? null : new File(fontFolder).list();
        return names != null ? names : new String[0];
    }

    @Override
    public void onScanOne(String packageName) {
    }

    @Override
    public void onAPKChanged(String action, String packageName) {
    }

    @Override
    public void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callBack) {
    }

    @Override
    public BaseFragment getBaseFragment() {
        return new LocalFontFragment();
    }

    @Override
    public CategoryFragment getBaseCategoryFragment() {
        return FontListFragment.newInstance();
    }
}

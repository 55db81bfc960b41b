package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralerix.modularization.Font;
import com.bralerix.util2.DeviceUtils;
import com.xinmei365.fontsdk.FontCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the fonts on the device: the default font first, then the fonts in the assets of
 * installed font packages, then the fonts downloaded through the font SDK. The result goes to the
 * callback on the main thread, unless the task was cancelled.
 */
public class FontScanTask extends AsyncTask<Void, Void, List<FontInfo>> {

    private static final String FONT_PACKAGE_PREFIX = "com.monotype.android.font";
    private static final String FONT_ASSET_DIR = "fonts";
    private static final String DEFAULT_FONT_NAME = "Default";

    private final Context context;
    private final Font.ScanCallback callback;

    /**
     * packageName and fontName name the current selection; every font is listed whatever is
     * selected.
     */
    public FontScanTask(Activity activity, Font.ScanCallback callback, String packageName,
                        String fontName) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected List<FontInfo> doInBackground(Void... params) {
        List<FontInfo> fonts = new ArrayList<>();
        fonts.add(new FontInfo(DEFAULT_FONT_NAME, "", "default", context.getPackageName(), false, 1));
        addPackageFonts(fonts);
        for (com.xinmei365.fontsdk.bean.Font sdkFont : FontCenter.getInstance().getDownloadedFonts()) {
            FontInfo info = new FontInfo(sdkFont.getFontName(), sdkFont.getEnLocalPath(), "hiFont",
                    context.getPackageName(), false, 3);
            info.sdkFont = sdkFont;
            fonts.add(info);
        }
        return fonts;
    }

    /**
     * Each .ttf or .otf file under assets/fonts of an installed font package is one font, named
     * after the file.
     */
    private void addPackageFonts(List<FontInfo> fonts) {
        for (PackageInfo info : DeviceUtils.getInstalledPackages(context)) {
            if (isCancelled()) {
                return;
            }
            String pkg = info.packageName;
            if (pkg == null || !pkg.startsWith(FONT_PACKAGE_PREFIX)) {
                continue;
            }
            String[] files;
            try {
                files = context.createPackageContext(pkg, 0).getAssets().list(FONT_ASSET_DIR);
            } catch (PackageManager.NameNotFoundException | IOException e) {
                continue;
            }
            if (files == null) {
                continue;
            }
            for (String file : files) {
                String lower = file.toLowerCase();
                if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                    continue;
                }
                String name = file.substring(0, file.length() - 4);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                fonts.add(new FontInfo(name, FONT_ASSET_DIR + "/" + file, "package", pkg, true, 2));
            }
        }
    }

    @Override
    protected void onPostExecute(List<FontInfo> fonts) {
        callback.onScanResult(fonts);
        callback.onScanDone();
    }
}

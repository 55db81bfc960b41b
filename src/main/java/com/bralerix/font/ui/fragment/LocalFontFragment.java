/*
 * Local font tab: scans the fonts on the device in a background task, lists them in a grid and
 * applies the one the user picks to the keyboard. A scan starts in onViewCreated, is cancelled in
 * onPause and run again in onResume when no result arrived; loadTask is cleared only by a result
 * or a cancel, so one uncancelled scan runs at a time. Picking a font first settles setup and
 * theme conflicts, then saves package, name, path and position to the font settings, sets the
 * typeface and opens a try-out screen.
 */
package com.bralerix.font.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.font.FontInfo;
import com.bralerix.font.FontScanTask;
import com.bralerix.font.ui.adapter.FontListAdapter;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.List;

public class LocalFontFragment extends BaseFragment
        implements FontListAdapter.FontSelectListener, Font.ScanCallback {
    private UltimateRecyclerView recyclerView;
    private FontScanTask loadTask;

    private FontListAdapter adapter;

    /**
     * Current selection, read from the font settings in onResume and passed to the scan;
     * onFontSelected overwrites it and writes it back.
     */
    private String packageName;
    private String fontName;
    private String fontPath;

    /**
     * Last scan result; null until a scan finishes, which onResume uses to decide whether to scan
     * again.
     */
    private List<FontInfo> fontInfos;
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * Starts a scan on the shared thread pool only when none is pending, so calls from both
     * onViewCreated and onResume start just one.
     */
    private void loadFonts() {
        if (loadTask == null) {
            loadTask = new FontScanTask(getActivity(), this, packageName, fontName);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * With no fonts found, a retry button replaces the list; otherwise the adapter gets the whole
     * result.
     */
    private synchronized void showFontList() {
        if (fontInfos == null || fontInfos.size() == 0) {
            recyclerView.showRetryButton(getString(R.string.online_retry_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return;
        }
        adapter.setFonts(fontInfos);
    }

    /**
     * Writes the three selection fields to the font settings through the application context.
     */
    private void saveFontSettings() {
        com.bralerix.font.Font.
                writeFontSettingPackageName(getContext().getApplicationContext(),
                        packageName);
        com.bralerix.font.Font.writeFontSettingName(getContext().getApplicationContext(),
                fontName);
        com.bralerix.font.Font.writeFontSettingPath(getContext().getApplicationContext(), fontPath);
    }

    /**
     * Answers with the saved font path, not the name.
     */
    @Override
    public String getCurrentFontName() {
        return fontPath;
    }

    @Override
    public void onFontSelected(FontInfo fontInfo, int position) {
        // While input-method setup is still needed, the third-step dialog appears and nothing is
        // applied.
        if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(getContext())) {
            InputMethodSetupManager.getInstance().showThirdStepDialog(getContext());
            return;
        }
        // An APK theme's own font type is cleared, and the setting records that a font was chosen
        // over it.
        if (Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) {
            com.bralerix.font.Font.writeFontSettingWithApkTheme(getContext().getApplicationContext(), true);
            Theme.getInstance().setThemeFontType(null);
        }
        if (ThemeManager.getInstance().isCustomThemeActive()) {
            CustomThemeResources resources = (CustomThemeResources) ThemeManager.getInstance().getTheme();
            // When the custom theme reports canChangeFont, the font is not applied; a dialog
            // offers to open the local theme screen so the custom theme can be edited there.
            if (resources.canChangeFont()) {
                showDialog(new MaterialDialog.Builder(getContext())
                        .content(R.string.msg_font_can_not_set_for_custom_theme)
                        .positiveText(R.string.action_modify_custom_theme)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent intent = CategoryLocalActivity.newIntent(getContext().getApplicationContext(),
                                        0,
                                        getString(R.string.local_button_text,
                                                getString(R.string.title_theme)));
                                startActivity(intent);
                            }
                        })
                        .negativeText(R.string.action_ok)
                        .negativeColor(ThemeInflater.getInstance((Context) getActivity()).getColorStateList(R.attr.accent_color))
                        .positiveColor(ThemeInflater.getInstance((Context) getActivity()).getColorStateList(R.attr.accent_color))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build());
                return;
            } else if (Theme.isSupport() && resources.getVersion() == 1) {
                if (resources.getFont() == null || !resources.getFont().equals(fontInfo)) {
                    resources.setFont(fontInfo);
                    com.bralerix.font.Font.writeFontSettingWithCustomTheme(getContext().getApplicationContext(), true);
                } else {
                    return;
                }
            }
        }
        // The tapped row is redrawn before the selection fields change.
        adapter.notifyItemChanged(position);
        packageName = fontInfo.packageName;
        fontName = fontInfo.fontName;
        fontPath = fontInfo.fontPath;
        typeface = fontInfo.loadTypeface(getContext());
        // Any active cool font style is reset to empty when a font is applied.
        if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
            CoolFont.getInstance().writeCoolFontStyle(getContext(), "");
        }
        saveFontSettings();
        // The list position doubles as the saved font ID.
        com.bralerix.font.Font.writeFontSettingID(getContext().getApplicationContext(), position);
        ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).setDefaultFlag(true);
        // Position 0 is applied without changing the theme's font; every other position goes
        // through setFontType.
        if (position != 0) {
            com.bralerix.font.Font.setFontType(typeface);
        } else {
            com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(typeface);
        }
        // The same extras are sent to both the trace log and the analytics event.
        EventTracker.EventExtras extras = EventTracker.newExtra()
                .put("n", fontInfo.fontName)
                .put("i", String.valueOf(position));
        getContext().startActivity(ThemeTryActivity.createIntent(getContext(), "font",
                fontInfo.fontName, position));
        TraceLogger.logEventWithExtras(getContext(),
                "font_local",
                "font_apply",
                "item",
                extras);
        AnalyticsManager.getInstance().logEventWithFlags(
                "font_local_font_apply",
                extras.getBundle(), 2);
    }

    /**
     * Stores the result and clears loadTask so a later loadFonts can scan again.
     */
    @Override
    public void onScanResult(List<FontInfo> fontInfos) {
        System.gc();
        this.fontInfos = fontInfos;
        showFontList();
        loadTask = null;
    }

    @Override
    public void setEditMode(boolean loading) {
        // Switches the adapter's edit mode and redraws every row.
        if (adapter != null) {
            adapter.setEditMode(loading);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScanProgress(int progress) {
    }

    @Override
    public void onScanDone() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling and clearing the task lets onResume start a fresh scan.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        packageName = com.bralerix.font.Font.readFontSettingPackageName(getContext()
                .getApplicationContext(), null);
        fontName = com.bralerix.font.Font.readFontSettingName(getContext().getApplicationContext(),
                null);
        fontPath = com.bralerix.font.Font.readFontSettingPath(getContext().getApplicationContext(),
                null);
        // A scan that a pause cancelled before its result runs again.
        if (fontInfos == null) {
            loadFonts();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from an integer resource. The scan starts at the end of this
        // method, so the onResume that follows finds the pending task and starts no second one.
        GridLayoutManager layoutManager = new GridLayoutManager(
                getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_font_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FontListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.initView();
        loadFonts();
    }
}

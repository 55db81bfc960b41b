/*
 * Shows the sticker board as a full-size Sticker2ContainerLayout built from the intent kept by
 * applyIntent, and passes later intents to the same layout through onNewIntent. Each onShow also
 * starts a background SaveStickerGroupTask for every listed package that is installed, not yet
 * flagged as saved and not already in progress. A package counts as saved once onGroupSaved stores
 * the value 1 under its name in PrefUtils. savingPkgs blocks duplicate tasks until each result
 * arrives. createView must run before isShown, onShow, onNewIntent, onHide or onDestroy, since all
 * of them use stickerLayout.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Sticker2ContainerLayout;
import com.bralerix.inputmethod.keyboard.StickerAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.stickerbar.StickerBarManager;
import com.bralerix.util.StickerMakerHelper;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticker board module
 */
public class StickerModule extends Module implements StickerManager.StickerSaveListener {

    /**
     * Null until createView runs, and every lifecycle method here calls it without a check.
     */
    private Sticker2ContainerLayout stickerLayout;
    /**
     * Latest intent received; createView passes it to the layout's constructor.
     */
    private Intent intent;
    // Packages whose save task is still running, with their listener: the task holds it only
    // weakly, so the map keeps it until the result arrives.
    private final Map<String, StickerManager.StickerSaveListener> savingPkgs = new HashMap<>();

    @Override
    public View createView(ViewGroup parent) {
        // Uses the intent stored by applyIntent; if no intent was applied yet, the layout receives
        // null.
        stickerLayout = new Sticker2ContainerLayout(KeyboardUiUtil.getContext(), intent);
        // fills the board over the keys, on the keyboard's background, as the emoji board does
        stickerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerLayout.setBackground(ThemeManager.getInstance().getDrawableByName("keyboardBackground"));
        return stickerLayout;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
        LogUtil.log("xthkb", "BoardStickerModule onCreate()");
        // Kept so that a later createView builds the layout with this intent.
        this.intent = intent;
    }

    @Override
    public boolean isShown() {
        return stickerLayout.isShown();
    }

    @Override
    public void onGroupSaved(Sticker2.StickerGroup stickerGroup) {
        // A group that fails the check leaves no flag, so its package is tried again on a later
        // onShow.
        if (!DeviceUtils.isValidGroup(stickerGroup))
            return;
        // The package name is the preference key, and 1 is the value onShow tests to skip the
        // package.
        PrefUtils.putInt(AppContext.getContext(), DeviceUtils.getPackageName(stickerGroup), 1);
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        // Reuses the existing layout and only refreshes its data instead of rebuilding the view.
        stickerLayout.setData(intent);
    }

    /**
     * Nothing is recorded on failure; the package has already left savingPkgs, so the next onShow
     * retries it.
     */
    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {

    }

    @Override
    public void onShow() {
        stickerLayout.onShow();
        StickerMakerHelper.showMakerPopup("sticker");
        if (StickerBarManager.getInstance().shouldShow()) {
            KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_STICKER_BAR);
        }

        // Save sticker groups of installed packages that have not been saved yet
        String[] pkgs = DeviceUtils.getPackageNames(AppContext.getContext());
        // A null or empty array starts no tasks.
        if (pkgs != null && pkgs.length > 0) {
            for (String pkg : pkgs) {
                // Skips packages already flagged as saved, packages still being saved and
                // packages that are no longer installed.
                if (PrefUtils.getInt(AppContext.getContext(), pkg, 0) == 1 || savingPkgs.containsKey(pkg) || !PackageUtil.isPackageInstalled(AppContext.getContext(), pkg))
                    continue;
                // Captures pkg so that either result removes that package from savingPkgs before
                // passing the group to the module.
                StickerManager.StickerSaveListener listener = new StickerManager.StickerSaveListener() {
                    @Override
                    public void onGroupSaved(Sticker2.StickerGroup stickerGroup) {
                        savingPkgs.remove(pkg);
                        StickerModule.this.onGroupSaved(stickerGroup);
                    }

                    @Override
                    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
                        savingPkgs.remove(pkg);
                        StickerModule.this.onGroupSaveFailed(group);
                    }
                };
                // Registered before the task starts, so later onShow calls skip this package while
                // it is still saving.
                savingPkgs.put(pkg, listener);
                // THREAD_POOL_EXECUTOR lets the tasks for several packages run in parallel instead
                // of one after another.
                new StickerManager.SaveStickerGroupTask(AppContext.getContext(), pkg, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onHide() {
        StickerAdapter.clearCache();
        stickerLayout.onHide();
        // Undoes the sticker bar that onShow may have opened.
        KeyboardUiUtil.dismissModule(ModuleType.EXTRA_STICKER_BAR);
    }

    @Override
    public void onDestroy() {
        stickerLayout.onDestroy();
    }
}

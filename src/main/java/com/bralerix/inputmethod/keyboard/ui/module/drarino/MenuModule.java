/*
 * Shows the keyboard menu through a MenuController. applyIntent creates the controller and a size
 * record from the state service, createView builds the menu content with a MenuPresenter and a
 * BackgroundPresenter, and onShow and onHide show and dismiss the menu. applyIntent must run
 * before createView and onShow, since both use what it sets.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.bralerix.inputmethod.keyboard.service.SuggestionRegistry;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.content.BackgroundPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.content.MenuPresenter;
import com.bralerix.inputmethod.keyboard.ui.trace.Trace;
import com.bralerix.menu.view.MenuController;
import com.bralerix.menu.view.MenuView;

public class MenuModule extends Module {
    private MenuView menuView;
    private PresenterManager menuViewPresenter;
    private BackgroundPresenter menuPresenter;
    /**
     * Remembers the locale result from the last onShow, so menuView.refresh runs only when that
     * result changes.
     */
    private boolean expanded;
    private Trace sizeStore;

    @Override
    public View createView(ViewGroup parent) {
        MenuPresenter contentMenuPresenter = new MenuPresenter();
        menuView.setListener(contentMenuPresenter);
        View menuContent = menuView.obtainView(KeyboardUiUtil.getContext(), parent);
        menuPresenter = new BackgroundPresenter();
        menuViewPresenter = new PresenterManager(menuContent);
        menuViewPresenter.attachPresenter(contentMenuPresenter)
                .attachPresenter(menuPresenter)
                .updateAll(null);
        return menuContent;
    }

    @Override
    public void applyIntent(Intent intent) {
        PerformanceTracker.getInstance().trackMenuOpen();
        menuView = new MenuController();
        // Each applyIntent replaces the controller and creates a new store item under the two
        // names given here.
        sizeStore = ((SuggestionRegistry) ServiceManager.getService(ServiceType.SERVICE_STATE)).createItem("BoardMenuModule","KeyboardSize");
    }

    @Override
    public boolean isShown() {
        return menuView != null && menuView.isShowing();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        menuView.show();
        // A non-null "reset_size_pipeline" entry triggers a single background reset, and the entry
        // is then cleared to null so the next show does not reset again; refreshBackground runs
        // either way.
        Object size = sizeStore.get("reset_size_pipeline");
        if (size != null) {
            menuPresenter.resetBackground();
            sizeStore.put("reset_size_pipeline",null);
        }
        menuPresenter.refreshBackground();
        // For example, the first show with a matching locale flips expanded from false to true and
        // refreshes; further shows with the same result do nothing until the locale stops
        // matching.
        boolean showPackUp = KeyboardUiUtil.isLocaleExact("th");
        if (showPackUp && !expanded) {
            expanded = true;
            menuView.refresh();
        } else if (!showPackUp && expanded) {
            expanded = false;
            menuView.refresh();
        }
    }

    @Override
    public void onHide() {
        menuView.dismiss();
    }

    @Override
    public void onDestroy() {
        menuViewPresenter.refresh();
        // The store item is recycled only when it exists and has a non-empty name, and it is then
        // dropped so a second destroy skips it.
        if (sizeStore != null && !TextUtils.isEmpty(sizeStore.getName())) {
            sizeStore.recycle();
            sizeStore = null;
        }
    }
}

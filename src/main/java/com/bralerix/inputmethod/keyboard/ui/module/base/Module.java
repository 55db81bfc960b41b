/*
 * Base for pieces of keyboard UI run by ModuleStack: a fresh instance gets applyIntent and then
 * createView, a reused one gets onNewIntent, and onShow/onHide follow whether it is on top.
 * onDestroy comes when the module is discarded. All hooks do nothing by default, and getLaunchMode
 * returns STANDARD unless a subclass overrides it.
 */
package com.bralerix.inputmethod.keyboard.ui.module.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public abstract class Module {

    public enum LaunchMode {
        SINGLEINSTANCE,
        STANDARD,
    }

    public enum Group {
        BOARD,
        EXTRA,
        POPUP,
        FLOAT,
    }

    public abstract boolean isShown();

    /**
     * Set by ModuleStack from createView's result and used to add the module to the container and
     * remove it.
     */
    public View            view;

    public void applyIntent(Intent intent) {}

    public LaunchMode getLaunchMode() {
        return LaunchMode.STANDARD;
    }

    public void onNewIntent(Intent intent) {}

    public void onShow() {}

    public void onHide() {}

    public void onDestroy() {}

    public abstract View createView(ViewGroup container);

    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {}

    public void onResume() {}
}

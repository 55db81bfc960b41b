/*
 * Declares the callbacks a keyboard controller gets over the input method's life: create, init
 * with a context, layout, configuration change, view attach, input start and finish, visibility,
 * pause and resume, panel pause and resume, reset, release and destroy.
 */
package com.bralerix.inputmethod.keyboard.ui.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

public interface KeyboardLifecycle {
    void onCreate();

    void onLayout(int l, int t, int r, int b, int orientation, int bottomItemLabel);

    void init(Context ims);

    void onConfigChanged(Configuration newConfig);

    void attachView(View view);

    void onStartInput(EditorInfo attribute, boolean restarting);

    void onVisibilityChanged(boolean visibility);

    void onDestroy();

    void onFinishInput(EditorInfo attribute, boolean restarting);

    void onReset();

    void onPause();

    void onResume();

    void resumePanels();

    void pausePanels();

    void onRelease();
}

package com.bralerix.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.analytics.EventTracker;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util.AppStoreUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the app's screens. It applies the screen's theme, uses the first Toolbar of the layout
 * as the action bar, logs a page view under getPageName() from resume to pause, and cancels the
 * requests and posted runnables of the screen when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    /** Runs on the main thread; its pending work is dropped in onDestroy. */
    protected Handler handler = new Handler(Looper.getMainLooper());

    private final List<Call> requests = new ArrayList<>();
    private final List<Dialog> shownDialogs = new ArrayList<>();
    private boolean destroyed;

    /** The page name used in analytics; the class name unless overridden. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** The theme applied before the content is created, 0 to keep the manifest's. */
    public int getThemeRes() {
        return getThemeResId();
    }

    /** Same as getThemeRes, for screens that override this name. */
    public int getThemeResId() {
        return getThemeStyle();
    }

    /** Same as getThemeRes, for screens that override this name. */
    public int getThemeStyle() {
        return 0;
    }

    /** The key of the item the screen shows; null for screens that show no single item. */
    public String getItemKey() {
        return null;
    }

    /** Called in onCreate before the content is set; screens adjust their window here. */
    public void initWindow() {
    }

    /**
     * Called after the content is set: makes the layout's first Toolbar the action bar, unless
     * the theme already gives the window one.
     */
    public void initToolbar() {
        if (getSupportActionBar() != null) {
            return;
        }
        Toolbar toolbar = findToolbar(getWindow().getDecorView());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** Called when the keyboard theme the screen shows has changed. */
    public void onThemeRefresh() {
    }

    /** The root view of the content. */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    /** Leaves the screen, as the back button does. */
    public void navigateBack() {
        onBackPressed();
    }

    /** Closes the screen. */
    public void closeActivity() {
        finish();
    }

    /** Closes the screen. */
    public void dismiss() {
        finish();
    }

    /** True while the screen is neither finishing nor destroyed. */
    public boolean isActivityAlive() {
        return !isUnavailable();
    }

    /** True once the screen is finishing or destroyed, when it must not show anything new. */
    public boolean isUnavailable() {
        return destroyed || isFinishing();
    }

    /**
     * Opens a store link in the store app and any other url in the browser. False when nothing
     * could be started for it.
     */
    public boolean openUrl(String url) {
        return AppStoreUtils.openStoreLink(this, url, null);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a message with an OK button running onPositive and, when onNegative is given, a
     * Cancel button running it.
     */
    public void showMessageDialog(String message, MaterialDialog.SingleButtonCallback onNegative,
                                  MaterialDialog.SingleButtonCallback onPositive) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive);
        if (onNegative != null) {
            builder.negativeText(android.R.string.cancel).onNegative(onNegative);
        }
        builder.build().show();
    }

    /**
     * Shows the dialog unless the screen is going away. The screen keeps it and dismisses it when
     * destroyed, so it does not outlive the window.
     */
    public void showDialog(Dialog dialog) {
        if (isUnavailable()) {
            return;
        }
        shownDialogs.add(dialog);
        dialog.show();
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /** Keeps the request so that it is cancelled when the screen is destroyed. */
    public void addRequest(Call call) {
        requests.add(call);
    }

    /** Adds the screen's own parameters to its page view event. */
    protected EventTracker.EventExtras addEventParams(EventTracker.EventExtras extras) {
        return fillEventParams(extras);
    }

    /** Same as addEventParams, for screens that override this name. */
    protected EventTracker.EventExtras fillEventParams(EventTracker.EventExtras extras) {
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getThemeRes();
        if (theme != 0) {
            setTheme(theme);
            ThemeInflater.register(this, new ThemeInflater(theme, this));
        }
        super.onCreate(savedInstanceState);
        initWindow();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.markActivityStart(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.trackActivityPv(this, getPageName(), addEventParams(EventTracker.newExtra()), false);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        ThemeInflater.unregister(this);
        handler.removeCallbacksAndMessages(null);
        for (Call call : requests) {
            call.cancel();
        }
        requests.clear();
        for (Dialog shownDialog : shownDialogs) {
            if (shownDialog != null && shownDialog.isShowing()) {
                shownDialog.dismiss();
            }
        }
        shownDialogs.clear();
        super.onDestroy();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}

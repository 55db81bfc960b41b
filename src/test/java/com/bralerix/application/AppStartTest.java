package com.bralerix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.Lifecycle;

import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.manager.ThemePackageManager;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndSetsUpAppContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IMEApplication);
        assertSame(app, AppContext.getContext());
        assertEquals("Cool Keyboard", AppContext.get().getString(R.string.app_name));
    }

    @Test
    public void launcherIntentResumesNavigationActivity() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(NavigationActivity.class.getName(), info.activityInfo.name);

        ActivityController<NavigationActivity> controller =
                Robolectric.buildActivity(NavigationActivity.class, launcher).setup();
        NavigationActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.findViewById(R.id.navigation_content));
    }

    @Test
    public void appStartScansInstalledThemePackages() throws Exception {
        IMEApplication app = (IMEApplication) RuntimeEnvironment.getApplication();
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.ikeyboard.theme.red";
        shadowOf(app.getPackageManager()).installPackage(theme);

        app.onCreate();
        long end = System.currentTimeMillis() + 30000;
        while (!ThemePackageManager.getInstance().getPackageNames().contains(theme.packageName)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(ThemePackageManager.getInstance().getPackageNames().contains(theme.packageName));
    }
}

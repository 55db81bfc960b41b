package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's input method, with the subtypes of its res/xml/method.xml, as the system
 * lists installed input methods.
 */
public final class InstalledIme {
    private InstalledIme() {
    }

    public static void register() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<InputMethodInfo> imes = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA)) {
            imes.add(new InputMethodInfo(context, info));
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(imes);
        // The framework sorts this list in place; the shadow cannot answer the enabled subtypes
        // of an input method, so none is listed as enabled.
        shadowOf(imm).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
    }
}

/*
 * Shows a DialogFragment under a tag. By default it does nothing if a fragment with that tag is
 * already attached; with forceCreate it first removes that fragment and then shows the new one.
 */
package com.bralerix.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentDialogHelper {

    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        showDialog(fragmentManager, dialog, tag, false);
    }

    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag, boolean forceCreate) {
        try {
            Fragment prev = fragmentManager.findFragmentByTag(tag);
            if (prev != null) {
                if (!forceCreate) {
                    return;
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }

            dialog.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

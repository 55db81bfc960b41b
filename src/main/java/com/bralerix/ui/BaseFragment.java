package com.bralerix.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bralerix.analytics.EventTracker;

/**
 * Base of the app's fragments. A fragment with a page name has its shown time logged from resume
 * to pause; runnables it posts are dropped when it is destroyed.
 */
public class BaseFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The page name used in analytics, null for none. */
    public String getPageName() {
        return null;
    }

    /** Turns the fragment's edit (delete) mode on or off; fragments without one ignore it. */
    public void setEditMode(boolean edit) {
    }

    /** Shows the dialog through the hosting screen, which dismisses it when it goes away. */
    public void showDialog(Dialog dialog) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(dialog);
        } else if (getActivity() != null) {
            dialog.show();
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            EventTracker.markFragmentShow(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName()) && getActivity() != null) {
            String activityName = getActivity() instanceof BaseActivity
                    ? ((BaseActivity) getActivity()).getPageName()
                    : getActivity().getClass().getSimpleName();
            EventTracker.trackFragmentHide(getActivity(), activityName, getPageName(),
                    EventTracker.newExtra());
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

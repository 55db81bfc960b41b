/*
 * Callbacks a pay page gives its presenter: activity and state checks, content and price display,
 * errors, and closing.
 */
package com.bralerix.vip;

import android.app.Activity;

public interface VipPayView {
    boolean isActive();
    void finishWithResult();
    void showContent();
    Activity getActivity();
    void showYearlyPrice(String text);
    void showPrice(String text);
    void showError(String text);
    void finishPage();
}

/*
 * Runnable that decides whether the current theme can show imageView inside container. If
 * ThemeManager's current theme is customizable and supports the image, it sets
 * KeyboardSettings.legacyFlag and makes the keyboard view invisible, along with every container
 * child other than the image and the keyboard container. Otherwise it takes the image out of the
 * container. All three fields must be set before run is called.
 */
package com.bralerix.keyboardtheme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

class ThemeImageCheck
implements Runnable {
    ImageView imageView;
    ViewGroup container;
    ThemeManager themeManager;

    ThemeImageCheck() {
    }

    @Override
    public void run() {
        if (this.themeManager.currentTheme != null && this.themeManager.currentTheme.isCustomizable() && this.themeManager.currentTheme.isImageSupported(this.imageView)) {
            KeyboardSettings.legacyFlag = true;
            RelativeLayout relativeLayout = KeyboardUiUtil.getKeyboardContainer();
            // Hide everything except the theme image and the keyboard container.
            for (int i = 0; i < this.container.getChildCount(); ++i) {
                View view = this.container.getChildAt(i);
                if (view == this.imageView || view == relativeLayout) continue;
                // Invisible, not gone, so hidden children keep their layout space.
                this.container.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            View view = KeyboardUiUtil.getKeyboardView();
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            this.container.removeView(this.imageView);
        }
        // Cleared on both branches, so the manager leaves its transitioning state whichever way
        // the check ends.
        this.themeManager.transitioning = false;
    }
}

package com.drarino.appkit;

import android.graphics.drawable.Drawable;

/** The button that previews a content matching the typed text. */
public interface IEmPreviewView {

    boolean isShowingContent();

    void setIconDrawable(Drawable iconDrawable);
}

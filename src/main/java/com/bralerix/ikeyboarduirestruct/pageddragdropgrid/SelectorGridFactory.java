package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;

/** Makes the keyboard menu's text selection tool. */
public class SelectorGridFactory {

    public static SelectorGrid create(Context context) {
        return new SelectorGrid(context);
    }
}

// Stand-in for material-dialogs 0.9.x DialogAction: which dialog button was pressed.
package com.afollestad.materialdialogs;

/** The dialog button a {@link MaterialDialog.SingleButtonCallback} is called for. */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}

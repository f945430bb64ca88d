package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs (not served here): which button of a dialog was pressed. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}

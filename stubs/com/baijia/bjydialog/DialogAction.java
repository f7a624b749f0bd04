/*
 * Stand-in for the vendor's dialog library: the buttons of a MaterialDialog.
 */
package com.baijia.bjydialog;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}

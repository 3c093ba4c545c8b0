package com.lorvenor.beidou_android.dialog;

/** What a dialog's buttons do; both do nothing unless overridden. */
public abstract class CommonDialogCallback {
    public void doPositiveAction() {
    }

    public void doNegativeAction() {
    }
}

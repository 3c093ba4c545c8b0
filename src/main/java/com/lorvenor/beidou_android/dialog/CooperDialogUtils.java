/*
 * Builds and shows the common dialogs: a two-button alert, a one-button notice and a loading
 * window. Each method calls show before returning, so the caller gets a dialog that is already
 * visible and can dismiss it later. The button dialogs close themselves before passing the choice
 * to a CommonDialogCallback.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

public class CooperDialogUtils {

    /**
     * Returns null and shows nothing when context is null. The message is always set empty, so
     * only the title and the two button labels carry text.
     */
    public static Dialog showCommonAlertDialog(Context context, String title, String sure, String cancel, final CommonDialogCallback callback) {
        if (context == null){
            return null;
        }

        CooperAlertDialog.Builder builder = new CooperAlertDialog.Builder();
        builder.setTitle(title)
                .setMessage("")
                .setSureText(sure)
                .setCancelText(cancel)
                .setDialogListener(new CooperAlertDialog.OnDialogListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Dismisses first, so the dialog is gone whichever button is pressed, then
                        // passes the choice to the callback.
                        dialog.dismiss();
                        callback.doPositiveAction();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        callback.doNegativeAction();
                    }
                });
        final Dialog dialog = builder.create(context);
        dialog.show();
        return dialog;
    }

    /**
     * Delegates with a null title, which leaves only the message and the single button.
     */
    public static Dialog showCommonSingleDialog(Context context, String message, String sure, final CommonDialogCallback callback) {
        return showCommonSingleDialog(context, null, message, sure, callback);
    }

    /**
     * A null context returns null. A null callback is allowed, and the button then only closes the
     * dialog.
     */
    public static Dialog showCommonSingleDialog(Context context, String title, String message, String sure, final CommonDialogCallback callback) {
        if (context == null){
            return null;
        }
        CooperAlertConfirmDialog.Builder builder = new CooperAlertConfirmDialog.Builder();
        builder.setTitle(title)
                .setMessage(message)
                .setSureText(sure)
                .setDialogListener(new CooperAlertConfirmDialog.OnDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.doPositiveAction();
                        }
                    }
                });
        Dialog dialog = builder.create(context);
        dialog.show();
        return dialog;
    }


    @Deprecated
    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
        // Keeps the three-argument form working by passing false, so a touch outside does not
        // cancel this dialog.
        return showLoadingDialog(context, message, cancelable, false);
    }

    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        Dialog cooperLoadingDialog = new Dialog(context, R.style.cooper_uikit_core_dialog);
        cooperLoadingDialog.setContentView(R.layout.cooper_uikit_core_dialog_loading);
        cooperLoadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // With cancelable true, the back key dismisses the dialog. With false, the back key and
        // outside touches are both ignored, even when canceledOnTouchOutside is true, so the
        // caller must call dismiss.
        if (cancelable) {
            cooperLoadingDialog.setCancelable(true);
            cooperLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int key, KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.dismiss();
                    }
                    return false;
                }
            });
        } else {
            cooperLoadingDialog.setCancelable(false);
        }
        // A transparent window background means only the loading layout's own content is drawn.
        cooperLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A null or empty message leaves the text view as the layout defines it. Otherwise the
        // view is made visible and filled, for example with "Loading...".
        if (!TextUtils.isEmpty(message)){
            TextView text = cooperLoadingDialog.findViewById(R.id.textView);
            text.setVisibility(View.VISIBLE);
            text.setText(message);
        }
        cooperLoadingDialog.show();
        return cooperLoadingDialog;
    }
}

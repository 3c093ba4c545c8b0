/*
 * Wraps a plain Dialog that dismisses itself two seconds after the latest showDialog, using a
 * main-thread Handler and one reusable Runnable.
 */
package com.lorvenor.live.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvenor.beidou_android.R;

/** "The teacher liked you": shown for a moment, then it goes by itself. */
public class LikeDialog {
    private static final long SHOWN_FOR = 2000;
    private final Dialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = this::dismissDialog;

    public LikeDialog(Context context) {
        dialog = new Dialog(context, R.style.PageDialogStyle);
        dialog.setContentView(R.layout.dialog_like);
    }

    public void showDialog() {
        // The pending dismiss is removed first, so each call restarts the two-second timer instead
        // of adding a second one.
        handler.removeCallbacks(dismiss);
        if (!dialog.isShowing()) dialog.show();
        handler.postDelayed(dismiss, SHOWN_FOR);
    }

    public void dismissDialog() {
        handler.removeCallbacks(dismiss);
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

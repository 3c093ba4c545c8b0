/*
 * Builds a non-cancellable two-button alert from a Builder, using the same layout as the
 * one-button alert. The Builder only stores the title, message, button texts and listener until
 * create() makes the dialog. Each button calls its own listener method with the dialog; without a
 * listener, either button just dismisses. With a listener set, the dialog stays open until the
 * listener dismisses it, because back and outside taps are disabled.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

/** A dialog with a title, an optional message and two buttons; the listener dismisses it itself. */
public class CooperAlertDialog extends Dialog {

    public interface OnDialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * Public, unlike the one-button alert's constructor, so callers can also build it without
     * create().
     */
    public CooperAlertDialog(Context context, Builder builder) {
        super(context, R.style.cooper_uikit_core_dialog);
        setContentView(R.layout.cooper_uikit_core_dialog_alert);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(builder.title);
        TextView message = findViewById(R.id.tv_message);
        message.setText(builder.message);
        // The title is always shown here; only the message hides when it is null or empty.
        message.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        TextView sure = findViewById(R.id.tv_sure);
        TextView cancel = findViewById(R.id.tv_cancel);
        sure.setText(builder.sureText);
        cancel.setText(builder.cancelText);
        sure.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onPositive(this);
            else dismiss();
        });
        // Without a listener, cancel falls back to dismissing, the same as sure.
        cancel.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onNegative(this);
            else dismiss();
        });
    }

    public static class Builder {
        /**
         * Fields left unset stay null until create() copies them into the views.
         */
        private String title, message, sureText, cancelText;
        private OnDialogListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSureText(String sureText) {
            this.sureText = sureText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setDialogListener(OnDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns a new dialog on each call; showing it is left to the caller.
         */
        public Dialog create(Context context) {
            return new CooperAlertDialog(context, this);
        }
    }
}

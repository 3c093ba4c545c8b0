/*
 * Builds a non-cancellable one-button alert from a Builder: the Builder only stores text and the
 * listener, and create() inflates the alert layout and copies them in. The layout's cancel button
 * is hidden, which leaves only the sure button. With no listener that button dismisses the dialog;
 * with one, the listener receives the dialog and must dismiss it itself, since back and outside
 * taps are disabled.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

/** A dialog with an optional title, a message and one button; the listener dismisses it itself. */
public class CooperAlertConfirmDialog extends Dialog {

    public interface OnDialogListener {
        void onPositive(DialogInterface dialog);
    }

    private CooperAlertConfirmDialog(Context context, Builder builder) {
        super(context, R.style.cooper_uikit_core_dialog);
        setContentView(R.layout.cooper_uikit_core_dialog_alert);
        // Back and outside taps do nothing, so the sure button is the only way to close the
        // dialog.
        setCancelable(false);
        TextView title = findViewById(R.id.tv_title);
        title.setText(builder.title);
        // A null or empty title hides the title view, which leaves only the message.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_message)).setText(builder.message);
        // The layout is shared with CooperAlertDialog; hiding cancel turns it into a one-button
        // alert.
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        TextView sure = findViewById(R.id.tv_sure);
        sure.setText(builder.sureText);
        sure.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onPositive(this);
            else dismiss();
        });
    }

    public static class Builder {
        private String title, message, sureText;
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

        public Builder setDialogListener(OnDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the Builder's current values; the caller still has to
         * show it.
         */
        public Dialog create(Context context) {
            return new CooperAlertConfirmDialog(context, this);
        }
    }
}

package com.lorvenor.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

/**
 * The room's lost-connection dialog: "connecting" while the link is retried, then a failed look
 * with a back and a connect button. It cannot be cancelled by touch or the back key.
 */
public class DisconnectDialog extends Dialog {
    private final TextView tvState;
    private final ProgressBar pbConnecting;
    private final View llButtons;
    private final View btnBack;
    private final View btnConnect;

    /** A dialog over the given screen. */
    public static DisconnectDialog getInstance(Activity activity) {
        return new DisconnectDialog(activity);
    }

    private DisconnectDialog(Activity activity) {
        super(activity, R.style.PageDialogStyle);
        setContentView(R.layout.dialog_disconnect);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvState = findViewById(R.id.tv_disconnect_state);
        pbConnecting = findViewById(R.id.pb_connecting);
        llButtons = findViewById(R.id.ll_disconnect_buttons);
        btnBack = findViewById(R.id.btn_disconnect_back);
        btnConnect = findViewById(R.id.btn_disconnect_connect);
    }

    public boolean isShow() {
        return isShowing();
    }

    /** Reconnecting by itself: a spinner and no buttons. */
    public void setConnectingState() {
        tvState.setText(R.string.room_connecting);
        pbConnecting.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);
    }

    /** It gave up: the user goes back or connects again. */
    public void setReConnect() {
        tvState.setText(R.string.room_disconnected);
        pbConnecting.setVisibility(View.GONE);
        llButtons.setVisibility(View.VISIBLE);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    public void setOnConnectListener(View.OnClickListener listener) {
        btnConnect.setOnClickListener(v -> {
            setConnectingState();
            listener.onClick(v);
        });
    }
}

/*
 * Shows a dialog that cannot be cancelled, counts down a few seconds, then reveals a respond
 * button. Tapping the button closes the dialog and forwards the click to an optional listener.
 * getInstance builds the views and the timer once, and show starts the countdown only when the
 * dialog was hidden.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.utils.LogUtils;

public class ResponderDialog {

    private Dialog mDialog ;
    private View.OnClickListener mResponderListener;
    private TextView btn_responder;
    private TextView tv_time;

    public static ResponderDialog getInstance(Context context) {
        return new ResponderDialog().create(context);
    }

    private ResponderDialog create(Context context) {
        mDialog = new Dialog(context, R.style.PageDialogStyle);
        mDialog.setContentView(R.layout.view_dialog_responder);
        mDialog.setCancelable(false);
        tv_time =  mDialog.findViewById(R.id.tv_time);
        btn_responder =  mDialog.findViewById(R.id.btn_responder);
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        btn_responder.setOnClickListener(view -> {
            disMiss();
            if (mResponderListener != null) {
                mResponderListener.onClick(view);
            }
        });

        // Counts 4100 ms in steps of 1000 ms. The first tick sees about 4100 ms, giving 4100/1000
        // − 1 = 3; later ticks give 2 and 1. At about 1100 ms the result is 0, and the number is
        // replaced by the button.
        timer=  new CountDownTimer(4100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.d("xxxxxxx", System.currentTimeMillis()+"----"+millisUntilFinished+Thread.currentThread().getName());
                long sec = millisUntilFinished / 1000 - 1;
                if (sec==0){
                    btn_responder.setVisibility(View.VISIBLE);
                    tv_time.setVisibility(View.GONE);
                }else{
                    tv_time.setText("" + sec);
                }
            }

            @Override
            public void onFinish() {
                LogUtils.d("xxxxxxx"+System.currentTimeMillis());
                btn_responder.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
            }
        };
        return this;
    }

    CountDownTimer timer ;

    public ResponderDialog setResponderListener(View.OnClickListener listener) {
        this.mResponderListener = listener;
        return this;
    }

    public void disMiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShow() {
        if (mDialog != null && mDialog.isShowing()) {
            return mDialog.isShowing();
        }
        return false;
    }

    public void show() {
        // The isShowing check stops a second call from restarting the countdown while the dialog
        // is visible.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            if (timer !=null){
                timer.start();
            }
        }
    }
}

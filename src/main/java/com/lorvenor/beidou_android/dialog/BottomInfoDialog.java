/*
 * Builds a dialog anchored to the bottom of the screen whose OK button dismisses it; getInstance
 * makes a fresh dialog each time, and the chained setters fill its text before the caller shows
 * it.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

/** A dialog at the bottom of the screen with one or two lines of information. */
public class BottomInfoDialog extends Dialog {

    private BottomInfoDialog(Context context) {
        super(context, R.style.cooper_uikit_core_dialog);
        setContentView(R.layout.dialog_bottom_info);
        // Pins the dialog's window to the bottom edge instead of the centre.
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }

    public static BottomInfoDialog getInstance(Context context) {
        return new BottomInfoDialog(context);
    }

    public BottomInfoDialog setInfo(String info) {
        ((TextView) findViewById(R.id.tv_info)).setText(info);
        return this;
    }

    public BottomInfoDialog setInfo2(String info) {
        TextView second = findViewById(R.id.tv_info2);
        second.setText(info);
        // A null or empty second line hides its view, so a one-line message leaves no blank row;
        // the first line stays visible either way.
        second.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        return this;
    }
}

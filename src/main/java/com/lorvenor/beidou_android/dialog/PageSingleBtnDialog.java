/*
 * Builds a one-button dialog with the default dialog theme; the chained setters fill its title and
 * content and store the button's listener.
 */
package com.lorvenor.beidou_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;

/** A dialog with a title, a text and one button, which closes it and then calls the listener. */
public class PageSingleBtnDialog extends Dialog {
    /**
     * Read when the button is clicked, so a listener set after show() still takes effect; null
     * means the button only closes the dialog.
     */
    private View.OnClickListener listener;

    private PageSingleBtnDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_page_single_btn);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Dismissing first means the listener runs with the dialog already closed, so it can
            // open another dialog or finish the screen.
            dismiss();
            if (listener != null) listener.onClick(v);
        });
    }

    public static PageSingleBtnDialog getInstance(Context context) {
        return new PageSingleBtnDialog(context);
    }

    public PageSingleBtnDialog setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        return this;
    }

    public PageSingleBtnDialog setContentText(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        return this;
    }

    public PageSingleBtnDialog setBtnListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}

package com.lorvenor.beidou_android.login

import android.view.View

/** The build-info dialog's button on the bind screen: the dialog closes itself, nothing more. */
internal class BindWXDialogListener(private val listener: BindWXClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
    }
}

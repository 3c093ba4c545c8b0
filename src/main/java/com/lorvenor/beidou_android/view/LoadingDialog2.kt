/*
 * Builds one full-height loading dialog when constructed and reuses it; showDialog and
 * dismissDialog check isShowing first, so repeated calls neither stack nor fail.
 */
package com.lorvenor.beidou_android.view

import android.app.Dialog
import android.content.Context
import android.view.View
import com.lorvenor.beidou_android.R

class LoadingDialog2(context: Context) {
    lateinit var mContext: Context
    lateinit var loadingDialog: Dialog
    lateinit var ivLoading: PLoading

    init {
       mContext = context
       var view: View
       loadingDialog = Dialog(context, R.style.FullHeightDialog)


        view = View.inflate(context, R.layout.view_dialog2, null)
        // The cast throws if the layout's iv_loading view is not a PLoading.
        ivLoading = view.findViewById<View>(R.id.iv_loading) as PLoading
        // Taps outside do not close the dialog; the back key still can, since cancelable is left
        // at its default.
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setContentView(view)
    }

    //显示dialog
    fun showDialog() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    //隐藏dialog
    fun dismissDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}

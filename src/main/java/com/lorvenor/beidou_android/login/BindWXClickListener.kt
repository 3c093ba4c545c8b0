package com.lorvenor.beidou_android.login

import android.view.View
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.dialog.PageSingleBtnDialog

internal class
BindWXClickListener(private val activity: BindWXActivity?) : View.OnClickListener {

    override fun onClick(v: View) {

        // While activity.titleTaps is below 5 a click only raises it; every click after that shows the
        // version, endpoint and channel dialog.
        if (activity!!.titleTaps < 5) {
            activity.titleTaps = activity.titleTaps + 1
        } else {
            val version = BaseApplication.appVersionName + "\nhttps://api.service.example\n" + BaseApplication.channel
            PageSingleBtnDialog.getInstance(activity)
                    .setTitleText("Info")
                    .setContentText(version)
                    .setBtnListener(BindWXDialogListener(this))
                    .show()
        }
    }
}

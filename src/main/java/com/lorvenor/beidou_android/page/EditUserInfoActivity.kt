package com.lorvenor.beidou_android.page

import android.content.Intent
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.event.js2native.UserInfoEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** A new member's profile page; when the page reports it complete, the home screen opens. */
class EditUserInfoActivity : H5Page() {

    override fun pageUrl(): String? = SP.configInfo?.improveInfo

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: IBus.IEvent) {
        if (event is UserInfoEvent) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else super.onEvent(event)
    }
}

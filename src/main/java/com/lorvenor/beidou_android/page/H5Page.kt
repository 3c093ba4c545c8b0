package com.lorvenor.beidou_android.page

import android.os.Bundle
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.dsbridge.JsApi
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.event.js2native.FinishEvent
import com.lorvenor.beidou_android.view.PWebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** A web page (extras: url, and from-key telling who opened it) whose script reaches JsApi. */
open class H5Page : BaseActivity() {

    lateinit var webView: PWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_page)
        webView = findViewById(R.id.web_view)
        webView.addJavascriptObject(JsApi(), null)
        pageUrl()?.let { webView.loadUrl(it) }
    }

    open fun pageUrl(): String? = intent.getStringExtra("url")

    override fun useEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: IBus.IEvent) {
        if (event is FinishEvent) finish()
    }
}

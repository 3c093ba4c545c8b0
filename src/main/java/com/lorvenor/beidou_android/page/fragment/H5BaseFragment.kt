package com.lorvenor.beidou_android.page.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseFragment
import com.lorvenor.beidou_android.dsbridge.JsApi
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.interf.EventInterface
import com.lorvenor.beidou_android.view.PWebView

/** A tab of the home screen: a web page whose script reaches JsApi, and back. */
abstract class H5BaseFragment : BaseFragment(), EventInterface {

    var webView: PWebView? = null
    private var loading: ProgressBar? = null

    /** The page this tab shows. */
    abstract fun pageUrl(): String?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_h5, container, false)
        loading = view.findViewById(R.id.pb_loading)
        webView = view.findViewById<PWebView>(R.id.web_view).apply {
            addJavascriptObject(JsApi(), null)
            pageUrl()?.let { loadUrl(it) }
        }
        return view
    }

    fun reLoad() {
        webView?.reload()
    }

    fun showLoading() {
        loading?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading?.visibility = View.GONE
    }

    override fun onLocalEvent(event: IBus.IEvent) {
    }
}

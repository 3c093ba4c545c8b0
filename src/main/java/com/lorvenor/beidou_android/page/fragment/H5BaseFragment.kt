package com.lorvenor.beidou_android.page.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.format.Formatter
import android.widget.ProgressBar
import com.google.gson.Gson
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.base.BaseFragment
import com.lorvenor.beidou_android.dsbridge.GoJsConstant
import com.lorvenor.beidou_android.dsbridge.JsApi
import com.lorvenor.beidou_android.event.EventConstant
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.event.js2native.OSSHeaderUrlEvent
import com.lorvenor.beidou_android.event.js2native.OSSProductionUrlEvent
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

    /** Hands the events that reach this tab on to its page. */
    override fun onLocalEvent(event: IBus.IEvent) {
        val web = webView ?: return
        when {
            event is OSSHeaderUrlEvent -> web.callHandler(event.jsMethod, arrayOf(Gson().toJson(event.model)))
            event is OSSProductionUrlEvent -> web.callHandler(event.jsMethod, arrayOf(event.url))
            event.tag == EventConstant.CacheSizeEvent_Tag -> web.callHandler(GoJsConstant.UploadCacheSize, arrayOf(cacheSize()))
            event.tag == EventConstant.CacheClearEvent_Tag -> {
                web.clearCache(true)
                requireContext().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                web.callHandler(GoJsConstant.UploadCacheSize, arrayOf(cacheSize()))
            }
            event.tag == EventConstant.RefreshData_Tag || event.tag == EventConstant.CommentonScore_Tag ->
                web.callHandler(GoJsConstant.RefreshData, arrayOf())
            event.tag == EventConstant.WebViewGoBack_Tag -> web.callHandler(GoJsConstant.GoBack, arrayOf())
            event.tag == EventConstant.SplashH5_Tag -> web.callHandler(GoJsConstant.VideoUpdate, arrayOf())
            event.tag == EventConstant.GetVersion_Tag ->
                web.callHandler(GoJsConstant.Uploadversion, arrayOf(BaseApplication.appVersionName))
        }
    }

    /** The size of the app's cache, where the web pages keep theirs, as the settings show it. */
    private fun cacheSize(): String =
        Formatter.formatFileSize(requireContext(), requireContext().cacheDir.walk().filter { it.isFile }.sumOf { it.length() })
}

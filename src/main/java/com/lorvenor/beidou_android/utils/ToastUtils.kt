package com.lorvenor.beidou_android.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ToastUtils {

    var view : View? = null
    var pic: ImageView? = null
    var textView: TextView? = null
    private var mToast: Toast? = null
    private var imageToast: Toast? = null

    /**
     * 短时提示文本
     *
     * @param resId 资源文件中的文本 id
     */
    fun showSingleToast(resId: Int) {
        getSingleToast(resId, Toast.LENGTH_SHORT)!!.show()
    }

    /**
     * 短时提示文本
     *
     * @param text 提示内容
     */
    fun showSingleToast(text: String) {
        getSingleToast(text, Toast.LENGTH_SHORT)!!.show()
    }


    /**
     * 长时提示文本
     *
     * @param resId 资源文件中的文本 id
     */
    fun showSingleLongToast(resId: Int) {
        getSingleToast(resId, Toast.LENGTH_LONG)!!.show()
    }

    /**
     * 长时提示文本
     *
     * @param text 提示内容
     */
    fun showSingleLongToast(text: String) {
        getSingleToast(text, Toast.LENGTH_LONG)!!.show()
    }


    private fun getSingleToast(resId: Int, duration: Int): Toast? {
        return getSingleToast(BaseApplication.instance.getResources().getText(resId)
            .toString(), duration)
    }

    /**
     * One Toast is shared by all plain messages, so a new text replaces the one on screen instead
     * of queuing another. Each call sets the text and its own duration.
     */
    private fun getSingleToast(text: String, duration: Int): Toast? {
        if (mToast == null) {
            // Built on the application context so the cached toast holds no Activity.
            mToast = Toast.makeText(BaseApplication.instance, text, duration)
            mToast!!.setText(text)
        } else {
            mToast!!.setText(text)
        }
        mToast!!.duration = duration
        return mToast
    }

    fun showSingleImageToast(context: Context, text: String, url: String) {
        getImageToast(context, text, url, Toast.LENGTH_SHORT)!!.show()
    }

    fun showSingleImageLongToast(context: Context, text: String, url: String) {
        getImageToast(context, text, url, Toast.LENGTH_LONG)!!.show()
    }

    private fun getImageToast(context: Context, text: String, url: String, duration: Int): Toast? {
        // The layout is inflated again if any cached piece is null. Otherwise the cached views are
        // reused; they and the toast are built on the application context, so they hold no Activity.
        if (imageToast == null || view == null || pic == null || textView == null) {
            view  = LayoutInflater.from(context.applicationContext).inflate(R.layout.toast_image, null)
            pic =  view?.findViewById(R.id.iv_pic)
            textView = view?.findViewById(R.id.tv_text)
            imageToast = Toast(context.applicationContext)
            imageToast?.setGravity(Gravity.CENTER, 0, 0)
        }
        // An empty url hides the image, so only the text shows.
        if (!StringUtils.isNotEmpty(url)) {
           pic?.visibility = View.GONE
        } else {
            pic?.visibility = View.VISIBLE
            pic?.let {
                // Loads into the cached ImageView, cropped to a circle.
                Glide.with(context)
                    .load(url).apply(RequestOptions.circleCropTransform()).into(it)
            }
        }
        textView?.text = text
        // View and duration are set on every call, so each call's duration applies.
        imageToast?.view = view
        imageToast?.duration = duration
        return imageToast
    }
}

package com.lorvenor.aiclass

import com.lorvenor.beidou_android.page.H5Page

/**
 * An AI lesson: the web page at the "classUrl" extra (shown in landscape, see the manifest), whose
 * script reaches JsApi; its aicourseclose closes the lesson, as H5Page does for every FinishEvent.
 */
class AiClassActivity : H5Page() {

    override fun pageUrl(): String? = intent.getStringExtra("classUrl")
}

package com.lorvenor.beidou_android.page

/** H5Page held in landscape (the manifest sets the orientation). */
class H5PageForLandscape : H5Page()

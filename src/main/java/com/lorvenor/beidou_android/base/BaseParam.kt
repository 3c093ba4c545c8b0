package com.lorvenor.beidou_android.base

/** Base of the objects that hold a screen's request codes and keys. */
open class BaseParam

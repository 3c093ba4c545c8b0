/*
 * Pairs an integer code, default 0, with a default-built ConfigInfo payload.
 */
package com.lorvenor.beidou_android.bean.response

data class ConfigInfoRspModel(var code: Int = 0,
                              var data: ConfigInfo = ConfigInfo())

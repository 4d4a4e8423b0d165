package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body reporting the device the app runs on.
 */
@Keep
class DeviceInfo(
    val deviceId: String = "",
    val osVersion: String = "",
    val model: String = "",
    val platform: String = "",
    val appVersion: String = ""
)

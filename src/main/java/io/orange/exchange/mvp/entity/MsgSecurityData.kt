/*
 * Mutable fields are filled after construction; msgType stays 0 until the asking flow sets it.
 */
package io.orange.exchange.mvp.entity

import androidx.annotation.Keep

/**
 * Result of the slide captcha page (ticket and randstr), posted on the event bus with the
 * msgType of the flow that asked for it.
 */
@Keep
class MsgSecurityData {
    var ticket: String? = null
    var randstr: String? = null
    var msgType: Int = 0
}

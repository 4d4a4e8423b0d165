/*
 * Holds an invitee's account and registration time as text, both empty until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An invited user and when they registered.
 */
@Keep
class InventRecordvo {
    val inviteeAccount: String = ""
    val regTime: String = ""
}

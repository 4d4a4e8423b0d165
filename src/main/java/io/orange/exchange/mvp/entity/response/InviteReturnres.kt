/*
 * Holds only the invite link, which is nullable and starts as null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Invitation link of the user.
 */
@Keep
class InviteReturnres {
    val inviteLink: String? = null
}

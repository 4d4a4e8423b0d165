/*
 * Holds the invite link and a list of Poster items, and the list starts as an empty ArrayList.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Invitation posters and the invite link.
 */
@Keep
class InventPoster {
    val inviteLink: String = ""
    val posters: ArrayList<Poster> = ArrayList()
}

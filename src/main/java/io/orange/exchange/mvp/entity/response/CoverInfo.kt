/*
 * Implements Serializable; mineContents is the only mutable field, so the note can be set after
 * parsing.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A red-packet cover, with the note the user writes on it.
 */
@Keep
class CoverInfo : Serializable {
    val id: String = ""
    val coverName: String = ""
    val coverPicture: String = ""
    var mineContents: String = ""
}

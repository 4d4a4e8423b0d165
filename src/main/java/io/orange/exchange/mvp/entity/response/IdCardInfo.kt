/*
 * Holds the name and number read from an ID card, both empty strings until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Name and number read from an ID card.
 */
@Keep
class IdCardInfo {
    val name: String = ""
    val idNo: String = ""
}

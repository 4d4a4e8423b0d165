/*
 * Holds a country's id, several forms of its name, and its phone area code, all as strings that
 * default to empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A country with its names and phone area code.
 */
@Keep
class NationalNew {
    val id: String = ""
    val nationality: String = ""
    val internalName: String = ""
    val complexFont: String = ""
    val shortName: String = ""
    val areaCode: String = ""
}

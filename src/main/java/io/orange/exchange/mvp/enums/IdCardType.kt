/*
 * Maps identity document kinds to the integer codes 1, 2 and 3, which toInt returns.
 */
package io.orange.exchange.mvp.enums

enum class IdCardType(private val value: Int) {
    ID_CARD(1),
    PASSPORT(2),
    OTHER_CARD(3);

    fun toInt(): Int = value
}

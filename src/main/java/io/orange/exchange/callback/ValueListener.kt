/*
 * Callback reporting a changed string value together with an integer index.
 */
package io.orange.exchange.callback

interface ValueListener {

    fun onChange(value: String, index: Int)
}

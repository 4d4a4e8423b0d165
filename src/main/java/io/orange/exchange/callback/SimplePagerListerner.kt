/*
 * Its one abstract method is named like the interface, and implementers must supply it.
 */
package io.orange.exchange.callback

/**
 * Told which page a tab title chose.
 */
interface SimplePagerListerner {

    fun SimplePagerListerner(index: Int)
}

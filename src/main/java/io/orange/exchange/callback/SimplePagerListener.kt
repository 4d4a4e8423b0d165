/*
 * Both methods have empty default bodies, so an implementer may override either one.
 */
package io.orange.exchange.callback

/**
 * Told which page a tab title chose. Hosts override the one of the two names they use.
 */
interface SimplePagerListener {

    fun selectPage(index: Int) {
    }

    fun onPagerSelected(index: Int) {
    }
}

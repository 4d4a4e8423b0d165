package io.orange.exchange.callback

/**
 * Told which page of a titled pager the user picked. Implementors override one of the two names:
 * each defaults to the other, so a caller may invoke either.
 */
interface SimplePagerListener {

    fun selectPage(index: Int) {
        onPagerSelected(index)
    }

    fun onPagerSelected(index: Int) {
        selectPage(index)
    }
}

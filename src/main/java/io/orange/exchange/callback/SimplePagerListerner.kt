package io.orange.exchange.callback

/**
 * A SimplePagerListener whose implementors receive the picked page under the name
 * SimplePagerListerner(index).
 */
interface SimplePagerListerner : SimplePagerListener {

    fun SimplePagerListerner(index: Int)

    override fun selectPage(index: Int) {
        SimplePagerListerner(index)
    }
}

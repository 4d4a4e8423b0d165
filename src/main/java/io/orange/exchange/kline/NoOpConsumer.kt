/*
 * An RxJava Consumer of Unit that ignores every value it accepts.
 */
package io.orange.exchange.kline

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {}
}

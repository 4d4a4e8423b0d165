package io.orange.exchange.mvp.ui.otc

import io.reactivex.functions.Consumer

/**
 * `Consumer<Unit>` that ignores the emitted value.
 */
internal object NoOpConsumer : Consumer<Unit> {
    /**
     * The value is discarded, so subscribing with this only keeps the stream from reaching the
     * default error-free no-op path without side effects.
     */
    override fun accept(it: Unit) {}
}

/*
 * RxJava Consumer of Unit whose accept does nothing with each emission.
 */
package io.orange.exchange.mvp.ui.main

import io.reactivex.functions.Consumer

object EmptyConsumer : Consumer<Unit> {

    override fun accept(unit: Unit) {
        // No-op.
    }
}

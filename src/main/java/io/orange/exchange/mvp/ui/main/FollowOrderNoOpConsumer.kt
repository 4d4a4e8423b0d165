/*
 * Singleton RxJava Consumer of Unit that ignores every item it receives.
 */
package io.orange.exchange.mvp.ui.main

import io.reactivex.functions.Consumer

private object FollowOrderNoOpConsumer : Consumer<Unit> {

    override fun accept(it: Unit?) {

    }

}

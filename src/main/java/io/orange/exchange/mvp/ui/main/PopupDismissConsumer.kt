/*
 * RxJava Consumer of Unit that calls b() on its QuickPopup for each item.
 */
package io.orange.exchange.mvp.ui.main

import io.reactivex.functions.Consumer
import razerdp.widget.QuickPopup

private class PopupDismissConsumer(private val quickPopup: QuickPopup) : Consumer<Unit> {
    override fun accept(it: Unit?) {
        quickPopup.b()
    }
}

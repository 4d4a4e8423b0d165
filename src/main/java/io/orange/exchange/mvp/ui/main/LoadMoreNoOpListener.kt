/*
 * Load-more listener for BaseQuickAdapter that does nothing when more items are requested.
 */
package io.orange.exchange.mvp.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter

object LoadMoreNoOpListener : BaseQuickAdapter.RequestLoadMoreListener {

    override fun onLoadMoreRequested() {
        // No-op.
    }
}

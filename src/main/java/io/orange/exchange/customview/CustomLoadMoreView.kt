/*
 * Supplies only ids; the LoadMoreView base shows one of the three child views by load state, so
 * all three ids must exist in view_custom_load_more.
 */
package io.orange.exchange.customview

import com.chad.library.adapter.base.loadmore.LoadMoreView
import io.orange.exchange.R

/**
 * The app's load-more row for the record lists: a spinner with "loading", a tap-to-retry line and
 * a "no more" line, shown by the adapter's load state.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_custom_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}

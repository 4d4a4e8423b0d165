/*
 * Blocks swipes by refusing touch events while isScanScroll is false. setCurrentItem still changes
 * the page, which is how the tab indicators switch it.
 */
package io.orange.exchange.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be switched off, for the pager screens that change page only
 * through their tab indicator. The screens name the one switch three ways: setScrollable(false)
 * (AdvertiseManageActivity, QuickTradeFragment, InventDetailActivity), setCanScroll(false)
 * (OtcPubAdvActivity) and isScanScroll = false (TradeTabFragment).
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var isScanScroll = true

    fun setScrollable(scrollable: Boolean) {
        isScanScroll = scrollable
    }

    fun setCanScroll(canScroll: Boolean) {
        isScanScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false from both methods keeps the pager from stealing touches or dragging, so
        // child views still get their taps.
        return isScanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isScanScroll && super.onTouchEvent(ev)
    }
}

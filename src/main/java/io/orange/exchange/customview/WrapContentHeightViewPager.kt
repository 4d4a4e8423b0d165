/*
 * Keeps a map from position to page view and, when measuring, sizes itself to the view mapped at
 * currentPosition.
 */
package io.orange.exchange.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that takes the height of the page shown, for TeacherInfoActivity, whose pager sits
 * in a scrolling page: each page registers its view with addChildView(view, position) and the
 * screen calls updateHeightForPosition(position) when the tab changes.
 */
class WrapContentHeightViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private val childViews = HashMap<Int, View>()
    private var currentPosition = 0

    fun addChildView(view: View, position: Int) {
        // A later view for the same position replaces the earlier one.
        childViews[position] = view
    }

    fun updateHeightForPosition(position: Int) {
        currentPosition = position
        // requestLayout leads to onMeasure, which reads the new currentPosition.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        val child = childViews[currentPosition]
        if (child != null) {
            // An UNSPECIFIED height lets the page report its full content height rather than the
            // pager's limit.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // EXACTLY pins the pager to that height, for example 840 px for a page measuring 840.
            // With no view registered for the position, the parent's spec is used unchanged.
            heightSpec = MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}

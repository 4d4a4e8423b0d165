/*
 * getItemOffsets reserves room after each item that hasDivider approves, and onDraw paints the
 * drawable into that room. Both therefore agree through hasDivider and the same orientation test.
 */
package io.orange.exchange.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider drawable between the rows (VERTICAL) or columns (HORIZONTAL) of a list;
 * [drawLastDivider] tells whether one is drawn after the last item too. Without a drawable set,
 * the theme's list divider is used.
 */
class DividerItemDecoration(
    context: Context,
    private val orientation: Int,
    private val drawLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Read once when constructed. It may be null if the theme has no list divider, and then no
     * space is reserved and nothing is drawn.
     */
    private var divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    /**
     * Reused for every child on every draw instead of allocating a Rect per item.
     */
    private val bounds = Rect()

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        if (drawLastDivider) return true
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // Without a last divider, an item gets one only if it has an adapter position and isn't
        // last: with 5 items, positions 0 to 3 do. An item being removed has NO_POSITION and gets
        // none.
        return position != RecyclerView.NO_POSITION && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider
        if (drawable == null || !hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Any orientation other than VERTICAL is handled as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Room equal to the drawable's height below the item, or its width to the right, is
            // where onDraw paints.
            outRect.set(0, 0, 0, drawable.intrinsicHeight)
        } else {
            outRect.set(0, 0, drawable.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        // With no layout manager nothing is drawn.
        if (parent.layoutManager == null) return
        c.save()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            // The decorated bounds include the offset set in getItemOffsets, so their bottom or
            // right edge is the far side of the divider's room.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation makes the divider follow items while they animate.
                val bottom = bounds.bottom + Math.round(child.translationY)
                // The line spans the list's width inside its padding.
                drawable.setBounds(parent.paddingLeft, bottom - drawable.intrinsicHeight, parent.width - parent.paddingRight, bottom)
            } else {
                val right = bounds.right + Math.round(child.translationX)
                drawable.setBounds(right - drawable.intrinsicWidth, parent.paddingTop, right, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
        c.restore()
    }
}

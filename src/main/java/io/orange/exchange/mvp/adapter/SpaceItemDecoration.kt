/*
 * Adds a fixed gap of space pixels below every RecyclerView item by setting only the bottom
 * offset. The other sides are left untouched.
 */
package io.orange.exchange.mvp.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

//自定义Space:
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}

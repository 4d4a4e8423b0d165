/*
 * A singleton that handles child-view clicks for any quick adapter, reading the clicked row's item
 * at that position as a String.
 */
package io.orange.exchange.mvp.ui.followorder

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

object ChildClickListener : BaseQuickAdapter.OnItemChildClickListener{
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val data = adapter.data[position] as String
    }
}

/*
 * Handles child-view clicks from a BaseQuickAdapter by reading the item at the clicked position as
 * a TransRecord.
 */
package io.orange.exchange.mvp.ui.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.mvp.entity.response.TransRecord

internal object ItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // getItem is indexed by the adapter position passed in with the click.
        val itemChildClickData = adapter.getItem(position) as TransRecord
    }
}

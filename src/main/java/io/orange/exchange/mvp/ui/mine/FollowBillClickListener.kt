/*
 * Shared singleton child-click handler for a record list: it casts the clicked item to
 * TransRecord, which throws ClassCastException for any other item type.
 */
package io.orange.exchange.mvp.ui.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.mvp.entity.response.TransRecord

object FollowBillClickListener: BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val transRecord = adapter.getItem(position) as TransRecord

    }
}

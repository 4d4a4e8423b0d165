/*
 * Binds each BlastOneDetailVOS to an item_bupcontract row. Its contractType goes into the coinname
 * view and its contractRate into tvbuptotal1, both without formatting.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.BlastOneDetailVOS

class BupContractAdapter : BaseQuickAdapter<BlastOneDetailVOS, BaseViewHolder>(R.layout.item_bupcontract) {
    override fun convert(helper: BaseViewHolder, item: BlastOneDetailVOS) {

        helper.getView<TextView>(R.id.coinname).text = item.contractType

        helper.getView<TextView>(R.id.tvbuptotal1).text = item.contractRate

    }

}

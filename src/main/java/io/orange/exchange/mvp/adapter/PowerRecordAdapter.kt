/*
 * Fills each power-record row with its start time, a label chosen from the record's type string,
 * and its amount. Unknown types get an empty label, and a null amount shows "0.00".
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.PowerRecord
import io.orange.exchange.utils.MoneyFormatter

class PowerRecordAdapter : BaseQuickAdapter<PowerRecord, BaseViewHolder>(R.layout.item_power_record) {
    override fun convert(helper: BaseViewHolder, item: PowerRecord) {
        helper.setText(R.id.tvPowerDate, item.startTime)
        // Each of the four known type strings picks its own string resource; any other value,
        // including null, gives empty text.
        val typeStr = if (item.type == "CFD_UNWIND") {
            mContext.getString(R.string.cfdexplode)
        } else if (item.type == "CFD_EXPLODE") {
            mContext.getString(R.string.cfdfixedunwind)
        } else if (item.type == "CFD_FIXED_UNWIND") {
            mContext.getString(R.string.cfdfixunwind)
        } else if (item.type == "CFD_FIXED_EXPLODE") {
            mContext.getString(R.string.cfdfixedexpplode)
        }else{
            ""
        }
        helper.setText(R.id.tvPowerChannel, typeStr)

        if (item.amount != null) {
            helper.setText(
                R.id.tvPowerAmount,
                "+" + MoneyFormatter.instance.formatFourDecimalsTruncated(item.amount!!.toDouble())
            )
        } else {
            helper.setText(R.id.tvPowerAmount, "0.00")
        }
    }
}

/*
 * Binds one BlastExchangeVOS to each item_bump_detail row: the exchange name, its logo, a dollar
 * total shortened by formatWithUnit, and the rate shown both as a percentage and as progress-bar
 * fill.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.BlastExchangeVOS
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import java.util.Locale

class BlastDetailAdapter : BaseQuickAdapter<BlastExchangeVOS, BaseViewHolder>(
    R.layout.item_bump_detail
) {

    override fun convert(helper: BaseViewHolder, item: BlastExchangeVOS) {
        helper.setText(R.id.tvexname, item.exchangeName)
        // formatWithUnit always adds a comma before the unit, and the lookahead regex removes only
        // the last comma. So 123456 becomes "12.35,万" and then "$12.35万", and 500 becomes
        // "$500.00".
        helper.setText(R.id.tvbumpdollar, "$"+formatWithUnit(item.blastTotalUsd.toFloat())!!.replace(Regex(",(?=[^,]*$)"), ""))
        helper.setText(R.id.tvpercent, "${MoneyFormatter.formatFourDecimalsTruncated(item.blastTotalRate*100)}%")
        // A rate of 0.4567 gives 45.67, and toInt truncates it to 45.
        helper.getView<ProgressBar>(R.id.progessbar).progress = (item.blastTotalRate*100).toInt()
        ImageViewUtil.loadImage(mContext,helper.getView<ImageView>(R.id.ivexlogo),item.iconUrl)
    }

    private val unitsfang = intArrayOf(10000, 100000000)
    private val unitSymbolsfang = arrayOf("万", "亿")
    fun formatWithUnit(value: Float): String? {
        var value = value
        var unit = ""
        // Checking the largest unit first means values of 100000000 or more take the second symbol
        // before the smaller unit can match.
        for (i in unitsfang.indices.reversed()) {
            if (value >= unitsfang[i]) {
                value /= unitsfang[i]
                unit = unitSymbolsfang[i]
                break
            }
        }
        return "${String.format(Locale.getDefault(), "%.2f", value)},$unit"
    }
}

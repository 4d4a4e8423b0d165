package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.BlastCoinVo
import io.orange.exchange.utils.ImageViewUtil
import java.util.Locale

/**
 * Shows per-coin totals with amounts abbreviated into 万 and 亿 units.
 */
class BlastCoinAdapter : BaseQuickAdapter<BlastCoinVo, BaseViewHolder>(R.layout.item_bumpcoininfo) {


    override fun convert(helper: BaseViewHolder, item: BlastCoinVo) {
        helper.setText(R.id.coinname, item.coinName)
        // formatCount returns "number,unit", so index 0 is the scaled number and index 1 the unit,
        // which is empty below 10000.
        helper.setText(R.id.usdtnum, "$" + formatCount(item.coinBlastTotalUsd.toFloat())!!.split(",")[0])
        helper.setText(R.id.danwei, "" + formatCount(item.coinBlastTotalUsd.toFloat())!!.split(",")[1])
        // Commas are removed to glue the number and unit back together, e.g. 25000 becomes
        // "2.50万".
        helper.setText(R.id.aboutrmb, "\u2248" + formatCount(item.coinAboutBlastTotalCount.toFloat())!!.replace(",", "") + mContext.getString(R.string.ge) + item.coinName)
        ImageViewUtil.loadImage(mContext, helper.getView<ImageView>(R.id.ivcoinlogo), item.iconUrl)

    }

    private val unitThresholds = intArrayOf(10000, 100000000) // 定义单位的阈值
    private val unitNames = arrayOf("万", "亿") // 定义单位的名称
    fun formatCount(value: Float): String? {
        var value = value
        var unit = ""
        // Walking the thresholds from largest to smallest picks the biggest unit that fits, so
        // 300000000 gives "3.00,亿" rather than "30000.00,万".
        for (i in unitThresholds.indices.reversed()) {
            if (value >= unitThresholds[i]) {
                value /= unitThresholds[i].toFloat()
                unit = unitNames[i]
                break
            }
        }
        // The output uses a fixed locale, so the decimal point is always a dot and the only comma
        // is the one before the unit that the split above relies on.
        return String.format(Locale.US, "%.2f", value) + "," + unit
    }

}

/*
 * Fills one item_ad_manger row per advertisement with its creation time, status label and colour,
 * buy or sell captions, formatted amounts and advert id. The status decides which of the three
 * action buttons are visible. Taps on those buttons go to the adapter's child-click listener and
 * are not handled here. The type field chooses buy or sell wording and the rise or fall colour for
 * the completed amount. The quantity precision is read from the stored "usdtprecise" setting on
 * every bind.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.AdvResVo
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils

class AdManageAdapter : BaseQuickAdapter<AdvResVo, BaseViewHolder>(R.layout.item_ad_manger) {

    override fun convert(helper: BaseViewHolder, item: AdvResVo) {
        // Fonts are applied again on every bind because the holder may be recycled from another
        // row; only the five numeric fields get the DIN medium face.
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvadtime), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.adamouts), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.singleprices), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvadvids), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.hasbuyusdt), mContext)
        // Registering these ids sends taps on the take-down, start/stop and re-edit buttons, with
        // the row position, to the listener set through setOnItemChildClickListener.
        helper.addOnClickListener(R.id.offord)
        helper.addOnClickListener(R.id.startstopoder)
        helper.addOnClickListener(R.id.reeditad)
        // Each dash becomes a slash, so a time stored as year-month-day shows as year/month/day;
        // the rest of the string is kept.
        helper.setText(R.id.tvadtime, item.createTime.replace("-", "/"))
        // Each matched branch sets the visibility of all three buttons, so a recycled row does not
        // keep the previous advert's buttons; a status other than ON, OFF or STOP changes none of
        // them.
        when (item.status) {
            "ON" -> {
                helper.setText(R.id.tvstatuss, mContext.getString(R.string.has_uped))
                helper.setVisible(R.id.reeditad, false)
                helper.setVisible(R.id.offord, true)
                helper.setVisible(R.id.startstopoder, true)
                helper.setText(R.id.startstopoder, mContext.getString(R.string.begin_ordered))
                val status = helper.getView<TextView>(R.id.tvstatuss)
                status.setTextColor(mContext.resources.getColor(R.color.risenew))
            }
            "OFF" -> {
                // A taken-down advert offers only re-editing, so the take-down and start/stop
                // buttons are hidden.
                helper.setText(R.id.tvstatuss, mContext.getString(R.string.has_offed))
                helper.setVisible(R.id.reeditad, true)
                helper.setVisible(R.id.offord, false)
                helper.setVisible(R.id.startstopoder, false)
                helper.getView<TextView>(R.id.tvstatuss)
                    .setTextColor(mContext.resources.getColor(R.color.redfalls))
            }
            "STOP" -> {
                helper.setText(R.id.tvstatuss, mContext.getString(R.string.stop_sell))
                helper.setVisible(R.id.reeditad, false)
                helper.setVisible(R.id.offord, true)
                helper.setVisible(R.id.startstopoder, true)
                helper.setText(R.id.startstopoder, mContext.getString(R.string.begin_record))
                helper.getView<TextView>(R.id.tvstatuss)
                    .setTextColor(mContext.resources.getColor(R.color.ff_90_night))
            }
        }

        // Any type other than "1", a null one included, gets the sell wording and the fall colour.
        if (item.type != "1") {
            helper.setText(R.id.tvoperate, mContext.getString(R.string.sale_now) + item.symbol)
            helper.setText(R.id.hasbuyunit, mContext.getString(R.string.has_selled) + item.symbol)
            helper.setTextColor(
                R.id.hasbuyusdt,
                mContext.resources.getColor(R.color.redfalls)
            )
        } else {
            helper.setText(R.id.tvoperate, mContext.getString(R.string.buyru_now) + item.symbol)
            helper.setText(R.id.hasbuyunit, mContext.getString(R.string.hasbuyed) + item.symbol)
            helper.setTextColor(
                R.id.hasbuyusdt,
                mContext.resources.getColor(R.color.risenew)
            )
        }

        // Quantity uses the stored USDT precision, which is 6 when the preference was never
        // written; a null quantity reaches the formatter as null.
        helper.setText(
            R.id.adamouts,
            MoneyFormatter.formatWithPrecision(
                item.quantity?.toDouble(),
                SharedPrefUtils.getInt(
                    mContext,
                    "usdtprecise",
                    6
                )
            )
        )
        // Price always uses six decimals, whatever the stored precision is.
        helper.setText(
            R.id.singleprices,
            MoneyFormatter.formatSixDecimalsPlain(item.price?.toDouble())
        )
        helper.setText(R.id.tvadvids, item.id)
        helper.setText(
            R.id.hasbuyusdt,
            MoneyFormatter.formatWithPrecision(
                item.completeQuantity?.toDouble(),
                SharedPrefUtils.getInt(
                    mContext,
                    "usdtprecise",
                    6
                )
            )
        )

    }

}

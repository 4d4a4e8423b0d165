/*
 * Binds each MineAsset row to an account card that shows total, available and frozen amounts in
 * USDT. convert first applies the DIN font and registers child click listeners, then uses the
 * item's type to pick the card title. Last, it checks the item's hide flag: either masked
 * placeholder strings are shown, or each amount is formatted to the precision stored in shared
 * preferences. The selected state of the hide/show icon carries the result, selected when amounts
 * are visible and unselected when masked.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.MineAsset
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import java.math.BigDecimal

/**
 * Single-layout adapter, so every account type reuses item_omine_account_new and only the text and
 * visibility set in convert tell them apart.
 */
class AssetAdapter() : BaseQuickAdapter<MineAsset, BaseViewHolder>(R.layout.item_omine_account_new) {


    /**
     * Values compared against item.getType() in convert to choose the account title.
     */
    companion object {
        const val TYPE_TRANS = 0//币币
        const val TYPE_CONTRACT = 1//合约
        const val TYPE_FOLLOW = 2//跟单
        const val TYPE_LEGAL_TENDER = 3//法币
    }

    override fun convert(helper: BaseViewHolder, item: MineAsset) {
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvAccountTitle), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvTotalAsset), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvFreezeAsset), mContext)
        FontUtils.setDinMedium(helper.getView<TextView>(R.id.tvAbleAsset), mContext)
        // The clicks are not handled here; they go to whatever item-child click listener the
        // owning screen registers on the adapter, which receives the tapped view id.
        helper.addOnClickListener(R.id.ivHideOrShow).addOnClickListener(R.id.tvChargeCoin).addOnClickListener(R.id.tvTransAccount).addOnClickListener(R.id.tvDepositAccount).addOnClickListener(R.id.tvFollowOrder)
        val ivHideOrShow = helper.getView<ImageView>(R.id.ivHideOrShow)
        // Reset to selected on every bind so a recycled row does not keep the masked state of the
        // item it showed before; the hide branch below turns it off again.
        ivHideOrShow.setSelected(true)
        // All four branches set the same background and visibility and differ only in the title
        // string.
        when (item.getType()) {
            TYPE_TRANS -> {
                helper.setBackgroundRes(R.id.llBg, R.mipmap.bg_home_item)
                helper.setVisible(R.id.tvAbleAsset, true)
                helper.setVisible(R.id.tvFreezeAsset, true)
                helper.setText(R.id.tvAccountTitle, mContext.getString(R.string.trans_account_usdt))
                helper.setVisible(R.id.tvFollowOrder, true)
            }
            TYPE_CONTRACT -> {
                helper.setBackgroundRes(R.id.llBg, R.mipmap.bg_home_item)
                helper.setVisible(R.id.tvAbleAsset, true)
                helper.setVisible(R.id.tvFreezeAsset, true)
                helper.setText(R.id.tvAccountTitle, mContext.getString(R.string.forever_contract_account_usdt))
                helper.setVisible(R.id.tvFollowOrder, true)
            }
            TYPE_FOLLOW -> {
                helper.setBackgroundRes(R.id.llBg, R.mipmap.bg_home_item)
                helper.setVisible(R.id.tvAbleAsset, true)
                helper.setVisible(R.id.tvFreezeAsset, true)
                helper.setText(R.id.tvAccountTitle, mContext.getString(R.string.forever_follow_account_usdt))
                helper.setVisible(R.id.tvFollowOrder, true)
            }

            TYPE_LEGAL_TENDER -> {
                helper.setBackgroundRes(R.id.llBg, R.mipmap.bg_home_item)
                helper.setVisible(R.id.tvAbleAsset, true)
                helper.setVisible(R.id.tvFreezeAsset, true)
                // This title is built by appending "(USDT)" to the localized string, while the
                // other branches use a single string resource.
                helper.setText(R.id.tvAccountTitle, mContext.getString(R.string.legal_tender_account) + "(" + "USDT" + ")")
                helper.setVisible(R.id.tvFollowOrder, true)
            }
        }
        // When hidden, all three amounts are replaced by their placeholder strings and no
        // formatting is done.
        if (item.isHide()) {
            helper.setText(R.id.tvTotalAsset, mContext.getString(R.string.pwd_hide_symbol))
            helper.setText(R.id.tvAbleAsset, mContext.getString(R.string.pwd_able_hide_symbol))
            helper.setText(R.id.tvFreezeAsset, mContext.getString(R.string.trans_frozen_hide_symbol))
            ivHideOrShow.setSelected(false)
        } else {
            // A null amount shows a fixed "0.0000", four decimals, whatever precision is stored.
            if (item.getTotalAmount() == null) {
                helper.setText(R.id.tvTotalAsset, "0.0000")
            } else {
                // The amount is parsed into a BigDecimal, written without exponent notation, then
                // turned into a Double for the formatter; for example a value of 1.5E+3 becomes
                // "1500" and then 1500.0. The precision comes from the "usdtprecise" preference
                // and is 6 when it has not been stored.
                helper.setText(R.id.tvTotalAsset, MoneyFormatter.instance.formatWithPrecision(BigDecimal(item.getTotalAmount()).toPlainString().toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
            }
            if (item.getAbleAmount() == null) {
                helper.setText(R.id.tvAbleAsset, "0.0000")
            } else {
                // Same conversion and stored precision as the total, applied to the available
                // amount.
                helper.setText(R.id.tvAbleAsset, MoneyFormatter.instance.formatWithPrecision(BigDecimal(item.getAbleAmount()).toPlainString().toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
            }
            if (item.getFreezeAmount() == null) {
                helper.setText(R.id.tvFreezeAsset, "0.0000")
            } else {
                // Same conversion and stored precision again, for the frozen amount.
                helper.setText(R.id.tvFreezeAsset, MoneyFormatter.instance.formatWithPrecision(BigDecimal(item.getFreezeAmount()).toPlainString().toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6)))
            }
            ivHideOrShow.setSelected(true)
        }
    }
}

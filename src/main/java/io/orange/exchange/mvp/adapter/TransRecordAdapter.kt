/*
 * Binds each TransRecord from the given list to an item_trans_record row showing the date, the
 * USDT amount, the source and target accounts, and a status. convert sets the fonts, date and
 * amount, then uses logType to choose the account labels and whether rlStatus is visible. Each
 * branch ends by calling applyStatus, which maps the status code to a label and color. For
 * success, that color depends on whether night mode is on.
 */
package io.orange.exchange.mvp.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.TransRecord
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import java.util.ArrayList

/**
 * The list passed to the constructor is handed directly to BaseQuickAdapter as the row data.
 */
class TransRecordAdapter(data: ArrayList<TransRecord>) :
    BaseQuickAdapter<TransRecord, BaseViewHolder>(R.layout.item_trans_record, data) {
    override fun convert(helper: BaseViewHolder, item: TransRecord) {
        FontUtils.setDinNextMedium(helper.getView(R.id.tvTransAmount), mContext)
        FontUtils.setDinNextRegular(helper.getView(R.id.tvTransDate), mContext)
        helper.setText(R.id.tvTransDate, item?.createTime)
        // The number of decimals comes from the int preference "usdtprecise" and defaults to 6
        // when it is absent. A null operateAmount is passed to formatWithPrecision as null, and "
        // USDT" is appended.
        helper.setText(R.id.tvTransAmount, MoneyFormatter.instance!!.formatWithPrecision(item.operateAmount?.toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6))+" USDT")
        // Each logType fixes the source account in tvLeft and the target account in tvRight. A
        // logType not listed here matches no branch, so this bind leaves tvLeft, tvRight and
        // rlStatus untouched.
        when (item.logType) {
            "TRANSFER_OTC_TO_COIN" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.legal_tender_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.trans_account))
                // Transfers between the legal-tender account and the trading account show the
                // status (setGone's flag is "visible"). CFD transfers hide it.
                helper.setGone(R.id.rlStatus, true)
                // The status is written on every branch, also where it is hidden, so the view stays
                // current for recycling.
                applyStatus(item, helper)
            }
            "TRANSFER_COIN_TO_OTC" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.trans_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.legal_tender_account))
                helper.setGone(R.id.rlStatus, true)
                applyStatus(item, helper)
            }
            "CFD_TRANSFER_COIN_TO_CFD_FIXED" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.trans_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.follow_order_account))
                helper.setGone(R.id.rlStatus, false)
                applyStatus(item, helper)
            }
            "CFD_TRANSFER_CFD_FIXED_TO_COIN" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.follow_order_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.trans_account))
                helper.setGone(R.id.rlStatus, false)
                applyStatus(item, helper)
            }
            "CFD_TRANSFER_COIN_TO_CFD" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.trans_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.contract_account))
                helper.setGone(R.id.rlStatus, false)
                applyStatus(item, helper)
            }
            "CFD_TRANSFER_CFD_TO_COIN" -> {
                helper.setText(R.id.tvLeft, mContext.getString(R.string.contract_account))
                helper.setText(R.id.tvRight, mContext.getString(R.string.trans_account))
                helper.setGone(R.id.rlStatus, false)
                applyStatus(item, helper)
            }
        }
    }

    /**
     * Maps status "1" to under review, "3" to refused, and both "0" and "2" to success. Any other
     * value leaves rlStatus with the text and color from its previous bind. Calling setText on
     * rlStatus requires that view to be a TextView.
     */
    private fun applyStatus(item: TransRecord, helper: BaseViewHolder) {
        when (item.status) {
            "1" -> {
                helper.setText(R.id.rlStatus, mContext.getString(R.string.reviewing))
                helper.setTextColor(R.id.rlStatus, ContextCompat.getColor(mContext, R.color.whitetran2))
            }
            "3" -> {
                helper.setText(R.id.rlStatus, mContext.getString(R.string.review_refuse))
                helper.setTextColor(R.id.rlStatus, ContextCompat.getColor(mContext, R.color.fall))
            }
            "0", "2" -> {
                helper.setText(R.id.rlStatus, mContext.getString(R.string.success))
                // Only the success color depends on the theme: the night flag from
                // SharedPreferenceInstance selects white_3b_night, and otherwise white_3b is used.
                if (UserSharedPreferences.instance.isNightVersion) {
                    helper.setTextColor(R.id.rlStatus, ContextCompat.getColor(mContext, R.color.white_3b_night))
                }else {
                    helper.setTextColor(R.id.rlStatus, ContextCompat.getColor(mContext, R.color.white_3b))
                }
            }
        }
    }

}

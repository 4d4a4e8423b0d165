/*
 * Renders FollowBill ledger rows: the date, a signed USDT amount colored by direction, and a
 * localized label chosen from the entry's logType. The bill type given to the constructor matters
 * only for transfer and pending-freeze entries, where one logType gets a different label depending
 * on which account list is showing. Each bind reads the usdtprecise preference again. A few
 * logTypes rewrite the amount after the sign-based formatting has run, so the order of steps
 * inside convert matters.
 */
package io.orange.exchange.mvp.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.FollowBill
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils

class FollowBillAdapter(mBillType: Int?) : BaseQuickAdapter<FollowBill, BaseViewHolder>(
    R.layout.item_follow_bill
) {

    /**
     * For each branch that tests it, null or any value other than the tested number selects the
     * first label; only an exact match selects the alternate label.
     */
    private val billType: Int? = mBillType

    override fun convert(helper: BaseViewHolder, item: FollowBill) {
        helper.setText(R.id.tvBillDate, item.createTime)
        if(item.operateAmount.contains("-")){
            // A stored usdtprecise value wins when present; the fallback is 6 digits here but 4
            // for positive amounts.
            helper.setText(R.id.tvBillAmount,MoneyFormatter.formatWithPrecision(item.operateAmount.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",6))+" USDT")
            helper.setTextColor(R.id.tvBillAmount,ContextCompat.getColor(mContext,R.color.fall))
        }else{
            // The result is '+' plus the formatted value plus ' USDT'. An input of "0" still gets
            // '+' and the rise color, because only a minus sign is tested.
            helper.setText(R.id.tvBillAmount,"+${MoneyFormatter.formatWithPrecision(item.operateAmount.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",4))}"+" USDT")
            helper.setTextColor(R.id.tvBillAmount,ContextCompat.getColor(mContext,R.color.rise))
        }

        // A logType with no match sets nothing on tvBillType, so the view keeps whatever text it
        // already held.
        when (item.logType) {
            "RECHARGE" -> { //充值
                // Every entry from here through MODIFY_SYSTEM_CUT maps to one fixed string
                // resource with no billType check.
                helper.setText(R.id.tvBillType,mContext.getString(R.string.charge_coin1))
            }

            "WITHDRAW" ->{ //提现
                helper.setText(R.id.tvBillType,mContext.getString(R.string.withdraw_coin))
            }

            "WITHDRAW_FAILED" ->{ //提现失败
                helper.setText(R.id.tvBillType,mContext.getString(R.string.withdraw_frozen_rebate))
            }

            "RED_ENVELOPE_SEND" ->{ //发红包
                helper.setText(R.id.tvBillType,mContext.getString(R.string.send_luckmoney))
            }

            "RED_ENVELOPE_RECEIVE" ->{ //收红包
                helper.setText(R.id.tvBillType,mContext.getString(R.string.getluckm))
            }

            "RED_ENVELOPE_RETURN" ->{ //退红包
                helper.setText(R.id.tvBillType,mContext.getString(R.string.lk_back))
            }

            "AWARD" ->{ //活动奖励
                helper.setText(R.id.tvBillType,mContext.getString(R.string.active_reward))
            }

            "CFD_RATE_IN" ->{ //手续费返佣
                helper.setText(R.id.tvBillType,mContext.getString(R.string.fee_return_p))
            }

            "CFD_RATE_OUT" ->{ //其他费用
                helper.setText(R.id.tvBillType,mContext.getString(R.string.others_fee))
            }

            "CFD_FUND_FEE" ->{ //资金费用
                helper.setText(R.id.tvBillType,mContext.getString(R.string.money_fees))
            }

            "CFD_EX_FEE" ->{ //交易手续费
                // CFD_EX_FEE and CFD_EX_UNWIND_FEE share this fee label.
                helper.setText(R.id.tvBillType,mContext.getString(R.string.fee))
            }

            "CFD_UNWIND_REPAY" ->{ //平仓盈利/亏损
                // CFD_UNWIND_REPAY_PROFITANDLOSS reuses the same unwind_profit label.
                helper.setText(R.id.tvBillType,mContext.getString(R.string.unwind_profit))
            }

            "CFD_FIXED_FUND_FEE" ->{ //定单资金费用
                helper.setText(R.id.tvBillType,mContext.getString(R.string.money_fee))
            }

            "EXPLODE_LOSE" ->{ //爆仓损失
                helper.setText(R.id.tvBillType,mContext.getString(R.string.pop_loss_m))
            }

            "EXPLODE_PROFIT" ->{ //强平盈亏
                helper.setText(R.id.tvBillType,mContext.getString(R.string.unwind_profits))
            }

            "CFD_PENDING_FROZEN" -> { //合约挂单冻结
                helper.setText(R.id.tvBillType,mContext.getString(R.string.pending_frozen))
            }

            "MODIFY_ADD" -> { //人工调整资金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_charge))
            }

            "MODIFY_CUT" -> { //人工调整资金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_deduct))
            }

            "MODIFY_ADD_FROZEN" -> { //人工调整资金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_add_frozen))
            }

            "MODIFY_CUT_FROZEN" -> { //人工调整资金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_deduct_frozen))
            }

            "MODIFY_SYSTEM_CUT" -> { //系统扣余额
                helper.setText(R.id.tvBillType,mContext.getString(R.string.modify_system_frozen))
            }

            "MODIFY_SYSTEM_ADD_FROZEN" -> { //系统添加冻结
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_frozen))
                // This replaces the amount set above with unsigned text, but the color chosen by
                // the sign check stays. A positive value therefore loses its '+' yet keeps the
                // rise color.
                helper.setText(R.id.tvBillAmount,MoneyFormatter.formatWithPrecision(item.operateAmount.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",4))+" USDT")
            }

            "MODIFY_SYSTEM_CUT_FROZEN" -> { //系统解冻
                helper.setText(R.id.tvBillType,mContext.getString(R.string.system_unfrozen))
                // This is the same rewrite as the system freeze case: unsigned text, with the
                // sign-based color left in place.
                helper.setText(R.id.tvBillAmount,MoneyFormatter.formatWithPrecision(item.operateAmount.toDouble(), SharedPrefUtils.getInt(mContext,"usdtprecise",4))+" USDT")
            }

            "CFD_TRANSFER_COIN_TO_CFD_FIXED" -> { //转入跟随账户
                // With billType 2 the entry shows the generic asset-input label; null, 0 or 1 show
                // the transfer-to-follow-account label.
                if (null == billType || billType != 2) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.trans_to_follow_account))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.asset_input))
                }
            }

            "CFD_TRANSFER_CFD_TO_COIN" -> { //跟随账户转出
                // The alternate label here depends on billType 1, whereas the fixed-account
                // variant below tests 2.
                if (null == billType || billType != 1) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.follow_account_input))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_output_to_trans))
                }
            }

            "CFD_TRANSFER_CFD_FIXED_TO_COIN" -> { //带单账户提币
                if (null == billType || billType != 2) {
                    // This branch shares both labels with CFD_TRANSFER_CFD_TO_COIN, but only the
                    // tested billType differs. So with billType 1 the two entries read
                    // differently.
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.follow_account_input))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_output_to_trans))
                }
            }

            "CFD_TRANSFER_COIN_TO_CFD" -> { //转入合约账户
                // billType 1 shows the generic asset-input label; any other value names the
                // contract account as the destination.
                if (null == billType || billType != 1) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.trans_to_contract_account))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.asset_input))
                }
            }

            "TRANSFER_COIN_TO_OTC" -> { //币币转法币
                // Coin-to-OTC and OTC-to-coin transfers switch labels only when billType is 0.
                if (null == billType || billType != 0) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_input_to_trans))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.trans_to_otc))
                }
            }

            "TRANSFER_OTC_TO_COIN" -> { //法币转币币
                if (null == billType || billType != 0) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_output_to_trans))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.trans_from_otc))
                }
            }

            "OWN_OTC_SALE_SUCCESS" -> { //收款成功
                // OTC and C2C trade entries map straight to a label and leave the amount as the
                // sign check set it.
                helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_sell))
            }

            "OWN_OTC_BUY_SUCCESS" -> { //购买成功
                helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_buy))
            }

            "OTC_APAY_BUY_SUCCESS" -> { //极速购买
                helper.setText(R.id.tvBillType,mContext.getString(R.string.otc_quickbuy))
            }

            "C2CSELL" -> { //卖BTC
                helper.setText(R.id.tvBillType,mContext.getString(R.string.c2c_sell))
            }

            "C2C_SELL_FROZEN" -> { //卖BTC冻结
                helper.setText(R.id.tvBillType,mContext.getString(R.string.c2c_sell_frozen))
            }

            "C2C_CANCEL_FROZEN" -> { //卖BTC取消
                helper.setText(R.id.tvBillType,mContext.getString(R.string.c2c_sell_unfrozen))
            }

            "OTC_BUY" -> { //买BTC
                helper.setText(R.id.tvBillType,mContext.getString(R.string.c2c_buy))
            }

            "FOLLOW_INVITE_REBATE" -> { //邀请好友返佣
                helper.setText(R.id.tvBillType,mContext.getString(R.string.invent_rebate))
            }

            "CFD_UNWIND_REPAY_PROFITANDLOSS" -> { //平仓盈亏
                helper.setText(R.id.tvBillType,mContext.getString(R.string.unwind_profit))
            }

            "PENDING_FROZEN" -> { //币币交易冻结
                // billType 1 shows the pending-order freeze label; every other value, including
                // null, shows the trade freeze label.
                if (null == billType || billType != 1) {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.trans_frozen))
                } else {
                    helper.setText(R.id.tvBillType,mContext.getString(R.string.hang_frozen))
                }
            }

            "PENDING_FROZEN_OUT" -> { //币币交易解冻
                // The unfreeze, rebate and fee entries from here on use fixed labels whatever the
                // billType.
                helper.setText(R.id.tvBillType,mContext.getString(R.string.recall_hang_unfrozen))
            }

            "CFD_FOR_TEACHER_REBATE_ADD" -> { //带单跟随普通天天金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.return_recycler))
            }

            "CFD_FOR_TEACHER_REBATE" -> { //跟随返佣普通天天金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.rebate_pay))
            }

            "CFD_TEACHER_REBATE" -> { //跟单/返佣普通天天金
                helper.setText(R.id.tvBillType,mContext.getString(R.string.teacher_rebate))
            }

            "CFD_EX_UNWIND_FEE" -> { //平仓手续费
                helper.setText(R.id.tvBillType,mContext.getString(R.string.fee))
            }

            "LIMIT_EX_FEE" -> { //挂单手续费
                helper.setText(R.id.tvBillType,mContext.getString(R.string.hang_frozen_fee))
            }

            "LIMIT_EX_FEE_OUT" -> { //撤单解冻手续费
                helper.setText(R.id.tvBillType,mContext.getString(R.string.recall_hang_unfrozen_fee))
            }
        }

    }

}

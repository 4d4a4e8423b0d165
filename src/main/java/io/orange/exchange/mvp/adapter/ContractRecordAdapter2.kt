/*
 * Binds one UserStorage position record to an item_record_contract1 row, and all of its work
 * happens in convert, which the base adapter calls each time it binds a row. convert reads only
 * the item, mContext and two SharedPrefUtils values: the usdtprecise decimal count and the ismnpan
 * flag. It writes text, colours, backgrounds and visibility straight into the holder's views. Taps
 * on the child views registered here go to whatever item-child click listener the owner attaches
 * to the adapter.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import java.math.BigDecimal

/**
 * @description 合约交易 合约记录
 */
class ContractRecordAdapter2 : BaseQuickAdapter<UserStorage, BaseViewHolder>(R.layout.item_record_contract1) {

    /**
     * Some views are written more than once in this method, and the last write is what the row
     * shows, so the order of the blocks below matters.
     */
    override fun convert(helper: BaseViewHolder, item: UserStorage) {
        // Each numeric text view is passed through FontUtils.setDinMedium with the adapter
        // context, and this repeats on every bind because the holder may be recycled.
        FontUtils.setDinMedium(helper.getView(R.id.tvContractType), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderId), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvDate), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvOpenContractAmountNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvOpenContractPriceNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvOpenContractInterestNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvUnrealizedNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvContractCashNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.pankouprice), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvOpenContractRiskRateNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvStopProfitNum), mContext);
        FontUtils.setDinMedium(helper.getView(R.id.tvStopDamageNum), mContext);
        // Which divider image shows depends on the label text already in the priceinfo view, not
        // on the item. Any text other than exactly Unrealized PNL shows ivlines1 and hides
        // ivlines2, and an exact match does the reverse.
        var dataNumITem = helper.getView<TextView>(R.id.priceinfo);
        if (dataNumITem.text.toString() != "Unrealized PNL") {
            helper.getView<ImageView>(R.id.ivlines1).visibility = View.VISIBLE;
            helper.getView<ImageView>(R.id.ivlines2).visibility = View.GONE;
        } else {
            helper.getView<ImageView>(R.id.ivlines1).visibility = View.GONE;
            helper.getView<ImageView>(R.id.ivlines2).visibility = View.VISIBLE;
        }

        // hangqingprice is written unformatted, and a null value shows "--".
        if (item.hangqingprice != null) {
            helper.getView<TextView>(R.id.pankouprice).text = item.hangqingprice
        } else {
            helper.getView<TextView>(R.id.pankouprice).text = "--"
        }
        // Registering these ids sends taps on them to the adapter's item-child click listener with
        // this row's position, instead of as a whole-row click.
        helper.addOnClickListener(R.id.tvCloseContract)
                .addOnClickListener(R.id.tvCloseModify).addOnClickListener(R.id.ivShare)
                .addOnClickListener(R.id.rlOrderId).addOnClickListener(R.id.rlOrderId1).addOnClickListener(R.id.tvCloseModify11)
        val tvContractStatus = helper.getView<TextView>(R.id.tvContractStatus);
        //开涨跌
        if (item.cfdApplyType == "RISE") {
            // Only the exact value RISE takes this branch, so any other cfdApplyType, null
            // included, gets the fall label. The leverage is appended with an X, so leveraged 20
            // gives the rise label followed by 20X.
            helper.setText(R.id.tvBuyRiseOrDown, "${mContext.getString(R.string.open_rise3)}${item.leveraged}" + "X");
            helper.getView<TextView>(R.id.tvBuyRiseOrDown).setBackgroundResource(R.drawable.shape_textgreen);
        } else {
            helper.setText(R.id.tvBuyRiseOrDown, "${mContext.getString(R.string.open_fall3)}${item.leveraged}" + "X");
            helper.getView<TextView>(R.id.tvBuyRiseOrDown).setBackgroundResource(R.drawable.shape_textred);
        }
        // The text colour uses the same RISE test as the label and background above, so the three
        // always agree.
        helper.setTextColor(R.id.tvBuyRiseOrDown, if (item.cfdApplyType == "RISE") ContextCompat.getColor(mContext, R.color.risenew) else ContextCompat.getColor(mContext, R.color.fallnew))


        // The label is cfdCurrency, then /USDT, then the forever string. A null cfdCurrency
        // appears as the text null, because that is how a Kotlin string template renders null.
        helper.setText(R.id.tvContractType,"${item.cfdCurrency}/USDT${mContext.getString(R.string.forever)}");

        //平仓
        helper.setGone(R.id.tvCloseContract, true);
        // setGone with true makes a view visible and false hides it, so the close, modify and
        // share controls are always shown.
        helper.setGone(R.id.tvCloseModify, true);
        helper.setGone(R.id.ivShare, true);

        // The safe call means a null positionPrice reaches the formatter as null.
        helper.setText(
                R.id.tvOpenContractPriceNum,
                MoneyFormatter.instance.formatPriceByCoin(item.positionPrice?.toDouble(), item.cfdCurrency)
        )

        helper.setText(
                R.id.tvOpenContractAmountNum,
                MoneyFormatter.instance.formatAmountByCoin(item.amount, item.cfdCurrency)
        )

        // If depositAmount is null, the cash text shows "--".
        if (item.depositAmount != null) {
            // The margin uses the usdtprecise decimal count saved in SharedPrefUtils, or 6 when
            // none is stored.
            helper.setText(
                    R.id.tvContractCashNum,
                    MoneyFormatter.instance.formatWithPrecision(item.depositAmount!!.toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6))
            )
        } else {
            helper.setText(R.id.tvContractCashNum, "--")
        }
        helper.setGone(R.id.tvContractCashNum, true);


        // The price is formatted first and the formatted string is parsed back. A negative result
        // shows "--", and anything else repeats the same formatting for display, so -1.5 shows --
        // and 1.5 shows the formatted 1.5.
        helper.setText(
                R.id.tvOpenContractInterestNum,
                if (MoneyFormatter.instance.formatPriceByCoin(
                                item.prePrice?.toDouble(),
                                item.cfdCurrency
                        ).toDouble() < 0
                )
                    "--"
                else
                    MoneyFormatter.instance.formatPriceByCoin(item.prePrice?.toDouble(), item.cfdCurrency)
        )

        // Account type 1 treats risk as a fraction and compares it with bumpriskrates. Every other
        // type shows bzjfee as text and compares its number with bumpriskrates times 100.
        if (item.accountType == 1) {
            // The ismnpan flag chooses between the account_all and follow_account labels; other
            // account types always get account_all below.
            if(SharedPrefUtils.getBoolean("ismnpan")){
                helper.setText(R.id.contratcnow, mContext.getString(R.string.account_all))
            }else{
                helper.setText(R.id.contratcnow, mContext.getString(R.string.follow_account))
            }
            if (item.risk == null) {
                helper.setText(R.id.tvOpenContractRiskRateNum, "--");
            } else {
                // risk is scaled by 100 before the truncating format, so 0.0523 becomes 5.23 and
                // is shown with a trailing percent sign.
                helper.setText(
                        R.id.tvOpenContractRiskRateNum,
                        "${MoneyFormatter.instance.formatFourDecimalsTruncated(BigDecimal(item.risk!!).toPlainString().toDouble() * 100)}%"
                )

                // Only a risk strictly above bumpriskrates gets the risenew colour and the green
                // background. An equal or lower value, or no threshold, gets fallnew, and a null
                // risk skips this colouring entirely.
                if (item.bumpriskrates != null && item.risk!!.toDouble() > item.bumpriskrates!!){
                    helper.setTextColor(R.id.tvOpenContractRiskRateNum, mContext.resources.getColor(R.color.risenew))
                    helper.setTextColor(R.id.tvOpenContractRiskRate, mContext.resources.getColor(R.color.risenew))
                    helper.getView<RelativeLayout>(R.id.rlfees).setBackgroundResource(R.drawable.shape_textgreen)
                }else{
                    helper.setTextColor(R.id.tvOpenContractRiskRateNum, mContext.resources.getColor(R.color.fallnew))
                    helper.setTextColor(R.id.tvOpenContractRiskRate, mContext.resources.getColor(R.color.fallnew))
                    helper.getView<RelativeLayout>(R.id.rlfees).setBackgroundResource(R.drawable.shape_textusdtfff)
                }
            }
            // Both risk views are made visible whichever branch ran above.
            helper.setGone(R.id.tvOpenContractRiskRateNum, true);
            helper.setGone(R.id.tvOpenContractRiskRate, true);
        } else {
            // A null or empty bzjfee shows "--"; otherwise the text is shown unchanged, percent
            // sign included.
            if(item.bzjfee == null || item.bzjfee!!.length == 0 ){
                helper.setText(R.id.tvOpenContractRiskRateNum, "--");
            }else {
                helper.setText(R.id.tvOpenContractRiskRateNum, item.bzjfee);
            }
            try {
                if (item.bumpriskrates != null && item.bzjfee != null && !item.bzjfee!!.contains("--")) {
                    // The comparison here is inclusive, against the threshold scaled to percent.
                    // For example, bzjfee 85% with bumpriskrates 0.8 gives 85 >= 80, so the rise
                    // colours apply.
                    if (item.bzjfee!!.replace("%","").toDouble() >= (item.bumpriskrates!!) * 100) {
                    helper.setTextColor(R.id.tvOpenContractRiskRateNum, mContext.resources.getColor(R.color.risenew))
                    helper.setTextColor(R.id.tvOpenContractRiskRate, mContext.resources.getColor(R.color.risenew))
                    helper.getView<RelativeLayout>(R.id.rlfees).setBackgroundResource(R.drawable.shape_textgreen)
                    }else{
                        helper.setTextColor(R.id.tvOpenContractRiskRateNum, mContext.resources.getColor(R.color.fallnew))
                        helper.setTextColor(R.id.tvOpenContractRiskRate, mContext.resources.getColor(R.color.fallnew))
                        helper.getView<RelativeLayout>(R.id.rlfees).setBackgroundResource(R.drawable.shape_textusdtfff)
                    }

                }else{
                    helper.setTextColor(R.id.tvOpenContractRiskRateNum, mContext.resources.getColor(R.color.fallnew))
                    helper.setTextColor(R.id.tvOpenContractRiskRate, mContext.resources.getColor(R.color.fallnew))
                    helper.getView<RelativeLayout>(R.id.rlfees).setBackgroundResource(R.drawable.shape_textusdtfff)
                }
            }catch (e:Exception){

            }
            // This branch always uses the account_all label.
            helper.setText(R.id.contratcnow, mContext.getString(R.string.account_all))
            helper.setGone(R.id.tvOpenContractRiskRateNum, true)
            helper.setGone(R.id.tvOpenContractRiskRate, true)
        }
        // The signed PnL amount needs both profitAndLoss and a depositAmount above 0. Otherwise
        // the row shows 0.0 in the rise colour.
        if (item.profitAndLoss != null && item.depositAmount != null) {
            if(item.depositAmount?.toDouble()!! > 0) {
                val percent = MoneyFormatter.instance.formatFourDecimalsTruncated(
                        item.profitAndLoss!!.toDouble() * 100 / item.depositAmount!!.toDouble()
                )

                // The sign comes from the raw string. Any '-' keeps the formatter's own minus and
                // picks the fall colour; anything else gets a + prefix and the rise colour.
                val unPNLPercent = if (item.profitAndLoss!!.contains("-")) ""
                else "+"

                helper.setText(
                        R.id.tvUnrealizedNum, "$unPNLPercent${
                    MoneyFormatter.instance.formatWithPrecision(
                            item.profitAndLoss!!.toDouble(), SharedPrefUtils.getInt(mContext, "usdtprecise", 6)
                    )
                }"
                )
                helper.setTextColor(
                        R.id.tvUnrealizedNum,
                        if (item.profitAndLoss!!.contains("-"))
                            ContextCompat.getColor(mContext, R.color.fall)
                        else
                            ContextCompat.getColor(mContext, R.color.rise)
                )
            }else{
                helper.setText(R.id.tvUnrealizedNum, "0.0");
                helper.setTextColor(R.id.tvUnrealizedNum, ContextCompat.getColor(mContext, R.color.rise))
            }
        } else {
            helper.setText(R.id.tvUnrealizedNum, "0.0");
            helper.setTextColor(R.id.tvUnrealizedNum, ContextCompat.getColor(mContext, R.color.rise))
        }
        // pankouprice ends up showing PnL as a percent of margin, replacing the hangqingprice text
        // set earlier. For example, profitAndLoss 12.5 and depositAmount 50 give 12.5 * 100 / 50 =
        // 25, shown as +, the truncated-formatted 25, then %.
        if (item.profitAndLoss != null && item.depositAmount != null) {

            if(item.depositAmount?.toDouble()!! > 0) {
                val percent = MoneyFormatter.instance.formatFourDecimalsTruncated(
                        item.profitAndLoss!!.toDouble() * 100 / item.depositAmount!!.toDouble()
                )
                val unPNLPercent = if (item.profitAndLoss!!.contains("-")) ""
                else "+"
                helper.setText(
                        R.id.pankouprice, "$unPNLPercent${percent}%"
                )
                helper.setTextColor(
                        R.id.pankouprice,
                        if (item.profitAndLoss!!.contains("-"))
                            ContextCompat.getColor(mContext, R.color.fall)
                        else
                            ContextCompat.getColor(mContext, R.color.rise)
                )
            }else{
                // A zero or negative deposit shows 0.0% without dividing, so this path never
                // divides by zero.
                helper.setText(R.id.pankouprice, "0.0%");
                helper.setTextColor(R.id.pankouprice, ContextCompat.getColor(mContext, R.color.rise))
            }
        } else {
            helper.setText(R.id.pankouprice, "0.0%");
            helper.setTextColor(R.id.pankouprice, ContextCompat.getColor(mContext, R.color.rise))
        }

        //止损
        helper.setText(
                R.id.tvStopDamageNum,
                if (item.stopProfit != null && item.stopProfit!!.toDouble() > 0)
                    "${item.stopProfit}"
                else
                    "--"
        )

        //委托时间
        if (item.createTime != null) {
            // A createTime with no '-' or '/' is read as epoch milliseconds and divided by 1000
            // for the seconds formatter, so 1700000000123 becomes 1700000000. A non-numeric string
            // without those characters makes toLong throw. Any other value has its dashes turned
            // into slashes.
            if (!item.createTime!!.contains("-") && !item.createTime!!.contains("/")) {
                helper.setText(R.id.tvDate, DateUtils.formatDateTimeSeconds(item.createTime!!.toLong() / 1000));
            } else {
                helper.setText(R.id.tvDate, item.createTime!!.replace("-", "/"));
            }

        } else {
            // A null createTime clears the date text, so a recycled row keeps no earlier date.
            helper.setText(R.id.tvDate, null);
        }

        //买涨买跌
        helper.setText(
                R.id.tvContractBuyType,
                if (item.cfdApplyType == "RISE")
                    mContext.getString(R.string.limit_see_rise)
                else
                    mContext.getString(R.string.limit_see_fall)
        );

        // false hides the buy-type view, so the text set just above is not displayed. The status
        // view is shown with whatever text it already holds.
        helper.setGone(R.id.tvContractBuyType, false)
        tvContractStatus.visibility = View.VISIBLE

   // Stop loss and take profit follow the same rule: a value that parses above 0 is formatted by
   // coin, while null, 0 or a negative value shows "--". This write to tvStopDamageNum replaces
   // the earlier one made from stopProfit.
   if(item.stopLose != null && item.stopLose!!.toDouble() > 0) {
       helper.setText(
               R.id.tvStopDamageNum,
               MoneyFormatter.instance.formatPriceByCoin(item.stopLose!!.toDouble(),item.cfdCurrency),
       )
   }else{
       helper.setText(
               R.id.tvStopDamageNum,
               "--",
       )
   }
   if(item.stopProfit != null && item.stopProfit!!.toDouble() > 0) {
       helper.setText(
               R.id.tvStopProfitNum,
               MoneyFormatter.instance.formatPriceByCoin(item.stopProfit!!.toDouble(),item.cfdCurrency),
       )
   }else{
       helper.setText(
               R.id.tvStopProfitNum,
               "--",
       )
   }
        helper.setText(R.id.tvOrderId,item.orderNo)
    }



}

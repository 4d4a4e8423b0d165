/*
 * Binds each red-envelope record summary row: creation time, sent and received totals in USDT,
 * sent and received counts, and a status label. The status drives the rest. ONGOING and FINISH
 * rows show the seered link and use a text colour chosen by the night-mode preference. Every other
 * status hides the link and greys the four value fields. Taps on seered go to the adapter's child
 * click listener, so the hosting screen decides what they open.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.LkRecordItem
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

/**
 * 红包领取以及发送记录 adapter
 */
class LuckMoneyRecordAdapter : BaseQuickAdapter<LkRecordItem, BaseViewHolder>(R.layout.item_luckmoney) {
    override fun convert(helper: BaseViewHolder, item: LkRecordItem) {
        // Registering seered here routes its taps to the adapter's child click listener together
        // with this row's position.
        helper.addOnClickListener(R.id.seered)
        helper.setText(
            R.id.tvBillAmount,
            mContext.getString(R.string.redtime, DateUtils.formatDateTime(item.createTime.toLong()))
        )
        // Visibility and colours are set in every branch because rows are recycled. Without this,
        // a rebound row could keep the seered link or colours left from an earlier record.
        if (item.status=="ONGOING"||item.status=="FINISH"){
            if (UserSharedPreferences.getInstance().isNightVersion){
                val red = helper.getView<TextView>(R.id.seered)
                red.visibility=View.VISIBLE
                helper.setTextColor(R.id.redmoney,mContext.resources.getColor(R.color.white_black_title_night))
                helper.setTextColor(R.id.redamojt,mContext.resources.getColor(R.color.white_black_title_night))
                helper.setTextColor(R.id.redamout,mContext.resources.getColor(R.color.white_black_title_night))
                helper.setTextColor(R.id.redamoutreciev,mContext.resources.getColor(R.color.white_black_title_night))
            }else {
                val red = helper.getView<TextView>(R.id.seered)
                red.visibility=View.VISIBLE
                helper.setTextColor(R.id.redmoney,mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.redamojt,mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.redamout,mContext.resources.getColor(R.color.white))
                helper.setTextColor(R.id.redamoutreciev,mContext.resources.getColor(R.color.white))
            }
        }else{
            // Records with any status other than ONGOING or FINISH, including unknown ones, end up
            // in this branch.
            if (UserSharedPreferences.getInstance().isNightVersion){
                val red = helper.getView<TextView>(R.id.seered)
                red.visibility=View.GONE
                helper.setTextColor(R.id.redmoney,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamojt,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamout,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamoutreciev,mContext.resources.getColor(R.color.a7b))
            }else {
                val red = helper.getView<TextView>(R.id.seered)
                red.visibility=View.GONE
                helper.setTextColor(R.id.redmoney,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamojt,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamout,mContext.resources.getColor(R.color.a7b))
                helper.setTextColor(R.id.redamoutreciev,mContext.resources.getColor(R.color.a7b))
            }
        }
        // The number of decimal places comes from the saved usdtprecise setting, which defaults to
        // 6 when it has never been stored. Both totals use the same value.
        helper.setText(R.id.redmoney,MoneyFormatter.instance.formatWithPrecision(item.sendTotalAmount.toDouble(),
            SharedPrefUtils.getInt(mContext, "usdtprecise", 6))+"USDT")
        helper.setText(R.id.redamojt,MoneyFormatter.instance.formatWithPrecision(item.receiveTotalAmount.toDouble(),
            SharedPrefUtils.getInt(mContext, "usdtprecise", 6))+"USDT")
        // Counts are shown as the number directly followed by the ge string, for example 3 and
        // then that text.
        helper.setText(R.id.redamout, item.sendCount.toString()+mContext.getString(R.string.ge))
        helper.setText(R.id.redamoutreciev, item.receiveCount.toString()+mContext.getString(R.string.ge))
        var status=""
        // ONGOING gets the ongeting label in lkgredn, and FINISH gets getedout in lkred. Any other
        // status gets outgeting in the grey a7b.
        if (item.status=="ONGOING"){
            status=mContext.getString(R.string.ongeting)
            helper.setTextColor(R.id.status, mContext.resources.getColor(R.color.lkgredn))
        }else if (item.status=="FINISH"){
            status=mContext.getString(R.string.getedout)
            helper.setTextColor(R.id.status, mContext.resources.getColor(R.color.lkred))
        }else{
            status=mContext.getString(R.string.outgeting)
            helper.setTextColor(R.id.status, mContext.resources.getColor(R.color.a7b))
        }
        helper.setText(R.id.status, status)

    }
}

/*
 * Binds a TeacherFollower to an item_teacher_follower row, showing the avatar, the nickname, a
 * blank resume, the follower's profit, and that profit as a percentage of cost. Profit and cost
 * arrive as nullable strings, so each one is checked and parsed before use. The profit shows 0.00
 * when either value is missing, and the rate shows 0.00% when the cost is missing.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.TeacherFollower
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.TextViewUtils

class TeacherFollowerAdapter2 :
    BaseQuickAdapter<TeacherFollower, BaseViewHolder>(R.layout.item_teacher_follower) {
    override fun convert(helper: BaseViewHolder, item: TeacherFollower) {
        val ivStudent = helper.getView<ImageView>(R.id.ivStudent)
        ImageViewUtil.loadAvatar( mContext, ivStudent, item.accountAvatar)
        helper.setText(R.id.tvTeacherName, item.accountNickName)
        // The resume line is cleared on every bind.
        helper.setText(R.id.tvTeacherResume, "")
        val tvTotalEarningRate = helper.getView<TextView>(R.id.tvTotalEarningRate)
        val  tvTotalEarningCredit  = helper.getView<TextView>(R.id.tvTotalEarningCredit)
        // If either string is null or empty, the text becomes "0.00" and setProfitColor is
        // skipped. Otherwise setProfitColor receives the parsed profit, or 0.0 if the profit is
        // not numeric.
        if (item.followProfit.isNullOrEmpty()||item.followCostMoney.isNullOrEmpty()){
            helper.setText(R.id.tvTotalEarningCredit, "0.00")
        }else{
            TextViewUtils.setProfitColor(mContext,tvTotalEarningCredit ,item.followProfit!!.toDoubleOrNull() ?: 0.0 )
        }
        if (item.followCostMoney.isNullOrEmpty()){
            helper.setText(R.id.tvTotalEarningRate, "0.00%")
        }else{
            // The rate is profit / cost * 100; for example, "5" over "200" gives 2.5. It becomes
            // null when the profit is null or not numeric.
            val rate=item.followProfit?.toDoubleOrNull()?.div(item.followCostMoney!!.toDouble())?.times(100)
            val rateString=MoneyFormatter.instance!!.formatFourDecimalsTruncated(rate)
            // The sign is read from the profit string: a value containing "-" already has its
            // minus, and any other value gets "+".
            if (item.followProfit?.contains("-") == true){
                tvTotalEarningRate.text ="$rateString%"
            }else{
                tvTotalEarningRate.text ="+$rateString%"
            }
            TextViewUtils.setRateColor(mContext, tvTotalEarningRate, item.followProfit?.toDoubleOrNull() ?: 0.0)
        }

    }
}

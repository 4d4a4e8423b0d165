/*
 * Binds RewardRecord items to rows that show the reward content, a dash-formatted time and a
 * review status. Three known status strings map to localized labels. Any other status is shown as
 * its raw text.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.RewardRecord
import io.orange.exchange.utils.DateUtils

class RewardRecordAdapter : BaseQuickAdapter<RewardRecord, BaseViewHolder>(R.layout.item_rewards) {

    override fun convert(helper: BaseViewHolder, item: RewardRecord) {
            helper.getView<TextView>(R.id.tvBillAmount).setText(item.content)
            // The time value is converted to a Long and handed to DateUtils for the dash-style
            // date-time text.
            helper.getView<TextView>(R.id.tvdata).setText(DateUtils.formatDateTimeDash(item.time.toLong()))

            // Only AUDIT_PASS colors the status and amount with the rise color. AUDITTING,
            // AUDIT_FAIL and any unrecognized status all use the fall color. Every branch sets
            // both colors so recycled rows never keep an earlier row's color.
            if(item.status.equals("AUDITTING")){
                helper.getView<TextView>(R.id.tvStatus).setText(R.string.un_review)
                helper.getView<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                helper.getView<TextView>(R.id.tvBillAmount).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
            }else if(item.status.equals("AUDIT_PASS")){
                helper.getView<TextView>(R.id.tvStatus).setText(R.string.issued)
                helper.getView<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.rise))
                helper.getView<TextView>(R.id.tvBillAmount).setTextColor(ContextCompat.getColor(mContext, R.color.rise))
            }else if(item.status.equals("AUDIT_FAIL")){
                helper.getView<TextView>(R.id.tvStatus).setText(R.string.refused)
                helper.getView<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                helper.getView<TextView>(R.id.tvBillAmount).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
            }else{
                helper.getView<TextView>(R.id.tvStatus).setText(item.status)
                helper.getView<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
                helper.getView<TextView>(R.id.tvBillAmount).setTextColor(ContextCompat.getColor(mContext, R.color.fall))
            }

    }
}

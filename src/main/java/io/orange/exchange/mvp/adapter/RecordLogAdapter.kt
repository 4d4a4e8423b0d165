/*
 * Shows one item_coin_record row per deposit or withdrawal record, with a signed amount, the
 * creation date and a status label whose text and colour depend on the record's state. Type 1 is
 * shown without a sign and uses the charge-coin success or failure wording. Every other type, null
 * included, is shown negative and uses the withdrawal wording. The success colour depends on the
 * night-mode flag, which is read from the shared preference singleton on each bind.
 */
package io.orange.exchange.mvp.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.RecordLog
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.util.Objects

class RecordLogAdapter(data: ArrayList<RecordLog>) :
    BaseQuickAdapter<RecordLog, BaseViewHolder>(R.layout.item_coin_record) {


    override fun convert(holder: BaseViewHolder, item: RecordLog) {

        // Both fields get the DIN medium face on every bind, since a recycled holder may come from
        // any row.
        FontUtils.setDinMedium(holder.getView<TextView>(R.id.tvCoinNum), mContext)
        FontUtils.setDinMedium(holder.getView<TextView>(R.id.tvDate), mContext)

        // Because of the ?. calls, a null type also takes this branch; for example, a type 2
        // record with amount 3 shows a minus sign before the six-decimal form of 3.
        if (item?.type != 1) {
            holder.setText(R.id.tvCoinNum, "-" + MoneyFormatter.formatSixDecimalsPlain(item?.amount?.toDouble()));
        } else {
            holder.setText(R.id.tvCoinNum, MoneyFormatter.formatSixDecimalsPlain(item?.amount?.toDouble()));
        }

        // Dashes in the date become slashes; a null createTime passes null text to the view.
        holder.setText(R.id.tvDate, item?.createTime?.replace("-", "/"))

        // Only the listed states set tvWithdrawState, so a null or unlisted state leaves the text
        // and colour the recycled holder last had.
        when (item?.state) {
            "NOT_PASS" -> {
                // A rejected review uses the fall colour, the same as FAILED.
                holder.setText(R.id.tvWithdrawState, mContext.getString(R.string.review_refuse))
                holder.setTextColor(
                    R.id.tvWithdrawState,
                    ContextCompat.getColor(mContext, (R.color.fall))
                )
            }

            "IN_DEAL" -> {
                holder.setText(R.id.tvWithdrawState, mContext.getString(R.string.transing))
                // In-progress states end up gray10 in both themes.
                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }

            }

            "FAILED" -> {
                var res: Int
                // Objects.equals compares the boxed type with 1, so only an exact 1 gives the
                // deposit message; null or any other value gives the withdrawal message.
                if (Objects.equals(item?.type, 1)) {
                    res = R.string.charge_coin_fail
                } else {
                    res = R.string.withdraw_coin_fail
                }
                holder.setText(R.id.tvWithdrawState, mContext.getString(res))
                holder.setTextColor(
                    R.id.tvWithdrawState,
                    ContextCompat.getColor(mContext, (R.color.fall))
                )
            }

            "SUCCESS" -> {
                var res: Int
                if (Objects.equals(item?.type, 1)) {
                    res = R.string.charge_coin_success
                } else {
                    res = R.string.withdraw_coin_success
                }
                holder.setText(R.id.tvWithdrawState, mContext.getString(res))
                // SUCCESS is the only state whose colour depends on the theme: white_3b_night in
                // night mode and white_3b otherwise.
                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.white_3b_night))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.white_3b))
                    )
                }
            }

            "IN_CONFIRM" -> {
                // IN_CONFIRM and IN_BLOCK both show the block_sure text.
                holder.setText(
                    R.id.tvWithdrawState,
                    mContext.getString(R.string.block_sure)
                )

                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }
            }

            "WAITING_AUDIT" -> {
                // A record still waiting for audit shows un_review, which is different from the
                // reviewing text used by the two audit levels.
                holder.setText(
                    R.id.tvWithdrawState,
                    mContext.getString(R.string.un_review)
                )

                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }
            }

            "IN_AUDIT_LEVEL_2" -> {
                // The second and third audit levels share the reviewing text and the gray10
                // colour, so the row does not show which level the record is at.
                holder.setText(
                    R.id.tvWithdrawState,
                    mContext.getString(R.string.reviewing)
                )

                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }
            }

            "IN_AUDIT_LEVEL_3" -> {
                holder.setText(
                    R.id.tvWithdrawState,
                    mContext.getString(R.string.reviewing)
                )

                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }
            }

            "IN_BLOCK" -> {
                holder.setText(
                    R.id.tvWithdrawState,
                    mContext.getString(R.string.block_sure)
                )

                if (UserSharedPreferences.getInstance().isNightVersion) {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                } else {
                    holder.setTextColor(
                        R.id.tvWithdrawState,
                        ContextCompat.getColor(mContext, (R.color.gray10))
                    )
                }
            }
        }
    }

}

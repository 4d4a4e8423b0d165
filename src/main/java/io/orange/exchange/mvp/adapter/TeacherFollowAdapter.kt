/*
 * Binds each TeacherNew to a trader card. When ranking is on and no rank filter is set, the top
 * three rows get rank badges. The bind also loads the avatar, styles the follow button from
 * followStatus and the night-mode preference, and formats the trading statistics as percentages
 * and counts. Rank display reads static state from FollowOrderFragment, so a change there only
 * shows once rows are rebound. Taps on btnFollow, btnShare and ivTeacher reach the adapter's
 * child-click listener.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.ui.main.FollowOrderFragment
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

class TeacherFollowAdapter : BaseQuickAdapter<TeacherNew, BaseViewHolder>(R.layout.item_follow_order) {

    override fun convert(helper: BaseViewHolder, item: TeacherNew) {
        FontUtils.setDinMedium(helper.getView(R.id.tvTotalEarningRate), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvOrderWin), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvMaxWithdraw), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvTimes), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvPeopleCount), mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvTransDays), mContext)

        FontUtils.setDinProBold(helper.getView(R.id.tvTeacherName), mContext)
        // The three registrations can be chained because addOnClickListener returns the holder.
        // Each registered id is reported to the OnItemChildClickListener together with the row
        // position.
        helper.addOnClickListener(R.id.btnFollow)
                .addOnClickListener(R.id.btnShare)
                .addOnClickListener(R.id.ivTeacher)
        val btnFollow = helper.getView<TextView>(R.id.btnFollow)
        val ivTeacher = helper.getView<ImageView>(R.id.ivTeacher)
        val ivranklogo = helper.getView<ImageView>(R.id.ivranklogo)

        //处理排名
        if (helper.layoutPosition == 0 || helper.layoutPosition == 1 || helper.layoutPosition == 2) {
            if (FollowOrderFragment.isRankEnabled() && FollowOrderFragment.getRankFilter() == "") {
                ivranklogo.visibility = View.VISIBLE
                if (helper.layoutPosition == 0) {
                    ivranklogo.setImageResource(R.mipmap.rank_first)
                } else if (helper.layoutPosition == 1) {
                    ivranklogo.setImageResource(R.mipmap.rank_second)
                } else if (helper.layoutPosition == 2) {
                    ivranklogo.setImageResource(R.mipmap.rank_third)
                }
            } else {
                ivranklogo.visibility = View.GONE
            }
        } else {
            ivranklogo.visibility = View.GONE
        }
        // A null icon is passed on as an empty string, so loadAvatar always receives a non-null
        // value.
        if (item.icon != null) {
            ImageViewUtil.loadAvatar(mContext, ivTeacher, item.icon)
        } else {
            ImageViewUtil.loadAvatar(mContext, ivTeacher, "")
        }
        helper.setText(R.id.tvTeacherName, item.nickName?.trim())
        helper.setText(R.id.tvTeacherDesc, item.resume)
        if (!item.followStatus) {
            btnFollow.text = mContext.getString(R.string.follow)
        } else {
            btnFollow.text = mContext.getString(R.string.follow_ordering)
        }

        // Unfollowed cards get btn_publish with white text. Followed cards keep orange_8500 text
        // in both themes, and only the background switches between the night and day drawables.
        if (!item.followStatus) {
            btnFollow.setBackgroundResource(R.drawable.btn_publish)
            btnFollow.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                btnFollow.setTextColor(mContext.resources.getColor(R.color.orange_8500))
                btnFollow.setBackgroundResource(R.drawable.btn_publish_orage_night)
            } else {
                btnFollow.setTextColor(mContext.resources.getColor(R.color.orange_8500))
                btnFollow.setBackgroundResource(R.drawable.btn_publish_orage)
            }
        }

        //该牛人合约交易总共盈利率
        helper.setText(
                R.id.tvTotalEarningRate,
                (if (item.pnlRatio >= 0) "+" else "") +
                        MoneyFormatter.formatFourDecimalsTruncated(item.pnlRatio * 100) + "%"
        )
        helper.setTextColor(
                R.id.tvTotalEarningRate, ContextCompat.getColor(mContext, if (item.pnlRatio >= 0) R.color.rise else R.color.fall)
        )
        //该牛人交易胜率
        helper.setText(R.id.tvOrderWin, "+${MoneyFormatter.formatFourDecimalsTruncated(item.winRatio * 100)}%")
        //该牛人开单次数
        helper.setText(R.id.tvTimes, "${item.tradeCount}")
        //该牛人平均交易天数
        helper.setText(R.id.tvTransDays, "${item.tradeDuration}")
        //该牛人跟单人数
        helper.setText(R.id.tvPeopleCount, "${item.followCount}")
        //该牛人的最大单笔回撤
        helper.setText(R.id.tvMaxWithdraw, "${MoneyFormatter.formatFourDecimalsTruncated(item.maxRetreatRate * 100)}%")
    }

}

/*
 * Binds each FollowRecordNew to an item_follow_manage row in a BaseQuickAdapter list. It sets DIN
 * fonts on the numeric fields, loads the avatar, and fills in the name, resume, followed amount,
 * signed profit and follow days. It also registers btnFollow so that its taps reach the adapter's
 * child-click listener.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.FollowRecordNew
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter

/**
 * Desciption  跟单管理列表
 */
class FollowRecordAdapter : BaseQuickAdapter<FollowRecordNew, BaseViewHolder>(R.layout.item_follow_manage)  {
    override fun convert(helper: BaseViewHolder, item: FollowRecordNew) {
        // Only the three numeric fields get DIN Medium; the name and resume keep the layout's
        // font.
        FontUtils.setDinMedium(helper.getView(R.id.tvTotalMoney)  , mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvTotalEarning)  , mContext)
        FontUtils.setDinMedium(helper.getView(R.id.tvFollowTimes)  , mContext)
        // This is registered on every bind, so taps on btnFollow go to the item-child click
        // listener set by the hosting screen, together with the row position.
        helper.addOnClickListener(R.id.btnFollow)
        val ivTeacher = helper.getView<ImageView>(R.id.ivTeacher)
        // The icon is unwrapped with !! only after the null check, and a null icon still goes
        // through loadAvatar, so every bind reloads the ImageView.
        if (item.icon != null) {
            ImageViewUtil.loadAvatar(mContext, ivTeacher, item.icon!!)
        }else{
            ImageViewUtil.loadAvatar(mContext, ivTeacher, "")
        }
        helper.setText(R.id.tvTeacherName, item.nickName)
        helper.setText(R.id.tvTeacherResume, item.resume)
        helper.setText(R.id.tvTotalMoney, MoneyFormatter.instance!!.formatSixDecimalsTruncated( item.followAmount))
        // A profit of zero or more gets an explicit "+", while a negative value keeps the minus
        // from the formatter; for example, 0 shows with "+".
        helper.setText(
            R.id.tvTotalEarning,   (if (item.followPnl >= 0) "+" else "")
                    +   MoneyFormatter.instance!!.formatSixDecimalsTruncated(item.followPnl)
        )
        item.followPnl
        // The color uses the same >= 0 test as the sign, so a zero profit shows in the rise color.
        if (item.followPnl >= 0) {
            helper?.setTextColor(R.id.tvTotalEarning ,  mContext.resources.getColor(R.color.risenew))
        } else {
            helper?.setTextColor(R.id.tvTotalEarning ,  mContext.resources.getColor(R.color.fallnew))
        }
        helper.setText(R.id.tvFollowTimes, item.followDays.toString())
    }
}

/*
 * Renders each shareable activity poster with an optional reward amount, the title, a QR code for
 * the invite link and a background. The amount appears only when activeStatus is 1, with trailing
 * zeros trimmed. The QR code and background follow the same rules as the invitation banner.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils

class PosterAdapter : BaseQuickAdapter<Poster, BaseViewHolder>(R.layout.item_active_share) {
    override fun convert(helper: BaseViewHolder, item: Poster) {
        // Any activeStatus other than 1 hides the amount. Hiding it explicitly stops a recycled
        // row from showing a previous poster's amount.
        if (item.activeStatus != 1) {
            helper.setVisible(R.id.tvAmount, false)
        } else {
            val tvAmount = helper.getView<TextView>(R.id.tvAmount)
            helper.setVisible(R.id.tvAmount, true)
            tvAmount.text = MoneyFormatter.instance.trimTrailingZeros(item.amount)
        }
        val rlInvent = helper.getView<RelativeLayout>(R.id.rlImage)
        val ivQrInvent = helper.getView<ImageView>(R.id.ivQrCode)
        // The QR code is rebuilt on each bind at 114dp converted to pixels.
        val qrCodeBitmap = QrCodeUtils.createQrCode(item.inviteLink, ConvertUtils.dp2px(114f))
        helper.setText(R.id.tvtitle, item.title)
        ImageViewUtil.loadBitmap(mContext, ivQrInvent, qrCodeBitmap)
        // The banner bitmap takes precedence. Without it, posterUrl must be set, or !! throws
        // NullPointerException.
        if (item.inviteBannerImg!=null){
            rlInvent.background=ImageUtils.bitmap2Drawable(item.inviteBannerImg)
        }else{
            ImageViewUtil.loadBackGround(mContext, rlInvent, item.posterUrl!!)
        }
    }

}

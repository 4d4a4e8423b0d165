/*
 * Renders each invitation poster page. It draws a QR code of the poster's invite link over a
 * background, which is either a ready-made bitmap or an image loaded from posterUrl.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.Poster
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.QrCodeUtils

/**
 * 邀请页面banner adapter
 */
class InventBannerAdapter : BaseQuickAdapter<Poster, BaseViewHolder>(R.layout.item_invent_select_banner) {
    override fun convert(helper: BaseViewHolder, item: Poster) {
        val rlInvent = helper.getView<RelativeLayout>(R.id.rlInvent)
        val ivQrInvent = helper.getView<ImageView>(R.id.ivQrInvent)
        // The QR bitmap is generated again on every bind, sized to 114dp converted to pixels for
        // the current screen density.
        val qrCodeBitmap = QrCodeUtils.createQrCode(item.inviteLink, ConvertUtils.dp2px(114f))
        ImageViewUtil.loadBitmap(mContext, ivQrInvent, qrCodeBitmap)
        // A supplied inviteBannerImg takes precedence. Otherwise posterUrl must be non-null,
        // because !! throws NullPointerException.
        if (item.inviteBannerImg!=null){
            rlInvent.background= ImageUtils.bitmap2Drawable(item.inviteBannerImg)
        }else{
            ImageViewUtil.loadBackGround(mContext, rlInvent, item.posterUrl!!)
        }
    }
}

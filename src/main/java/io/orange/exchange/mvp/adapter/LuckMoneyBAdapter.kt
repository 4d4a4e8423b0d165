/*
 * Binds each red-envelope cover into an item_redcover preview. The preview shows the current
 * user's name and avatar, the cover's contents and name, and the cover picture as the background.
 */
package io.orange.exchange.mvp.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.CoverInfo
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.UserManager

class LuckMoneyBAdapter : BaseQuickAdapter<CoverInfo, BaseViewHolder>(R.layout.item_redcover) {
    override fun convert(helper: BaseViewHolder, item: CoverInfo) {
        val userinfo = UserManager.getInstance().userInfo
        // With no user from UserManager, the sluckmoney string takes the place of the nickname.
        if (userinfo==null){
            helper.setText(R.id.tvname,mContext.getString(R.string.sluckmoney))
        }else{
            helper.setText(R.id.tvname,userinfo.nickName)
        }
        helper.setText(R.id.tvcontens,item.mineContents)
        helper.setText(R.id.tvcovername,item.coverName)
        val rlbg = helper.getView<RelativeLayout>(R.id.rlbg)
        val ivhead=helper.getView<ImageView>(R.id.ivhead)
        val userInfo = UserManager.getInstance().userInfo
        // When there is no user, a null icon is passed on, and ImageViewUtil decides what to show.
        ImageViewUtil.loadImage(mContext, ivhead, userInfo?.icon)
        ImageViewUtil.loadBackGround(mContext, rlbg, item.coverPicture)

    }
}

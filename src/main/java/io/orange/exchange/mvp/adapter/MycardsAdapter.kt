/*
 * Binds MycardsVo items to grid cells with the card image, its name and a count badge, and hides
 * the badge when the user holds none of that card.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.MycardsVo
import io.orange.exchange.utils.ImageViewUtil
import q.rorbin.badgeview.a

class MycardsAdapter : BaseQuickAdapter<MycardsVo, BaseViewHolder>(R.layout.item_mycards) {
    var badgeView: a? = null
    override fun convert(helper: BaseViewHolder, item: MycardsVo) {
        val ivcard = helper.getView<ImageView>(R.id.ivcard)
        ImageViewUtil.loadImage(mContext, ivcard ,item.cardPath)
        helper.getView<TextView>(R.id.cardname).setText(item.cardName)
        // A count of zero or less hides the whole count layout, and a positive count shows it with
        // the number, for example 3 shows "3".
        if(item.cardNum<=0){
            helper.getView<RelativeLayout>(R.id.rlnum).setVisibility(View.GONE)
        }else{
            helper.getView<RelativeLayout>(R.id.rlnum).setVisibility(View.VISIBLE)
            helper.getView<TextView>(R.id.tvcard).setText(item.cardNum.toString())
        }

    }
}

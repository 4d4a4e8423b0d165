/*
 * Binds MycardsVo items to banner pages that show the card image and a tip text, with a give or
 * send button. The tip may hold several variants separated by "&", and one is picked at random on
 * each bind. The button is hidden on the first position. Otherwise its label and the flag in the
 * SendCardToFriend event it posts on the default EventBus both depend on whether the user holds
 * any of that card.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.request.SendCardToFriend
import io.orange.exchange.mvp.entity.response.MycardsVo
import io.orange.exchange.utils.ImageViewUtil
import org.simple.eventbus.EventBus
import java.util.Random

class MycardBannerAdapter : BaseQuickAdapter<MycardsVo, BaseViewHolder>(R.layout.item_mycardbanner) {
    override fun convert(helper: BaseViewHolder, item: MycardsVo) {
        val ivcard = helper.getView<ImageView>(R.id.iv_card)
        ImageViewUtil.loadImage(mContext, ivcard ,item.cardPath)
        // Content "A#B&C" splits into ["A#B", "C"], and one entry is chosen at random, so a rebind
        // can show a different tip. In the chosen text "#" becomes a line break, so "A#B" shows as
        // two lines.
        if(item.content.contains("&")){
            val lists = item.content.split("&")
            helper.getView<TextView>(R.id.tv_cardtip).setText(lists[Random().nextInt(lists.size)].replace("#", "\n"))
        }else{
            helper.getView<TextView>(R.id.tv_cardtip).setText(item.content.replace("#", "\n"))
        }
        // Visibility is set in both branches so a recycled view never keeps the other position's
        // state.
        if(helper.layoutPosition==0){
            helper.getView<TextView>(R.id.tvgivetofri).visibility = View.GONE
        }else{
            helper.getView<TextView>(R.id.tvgivetofri).visibility = View.VISIBLE
        }
        // With cards in hand the event carries true. With none it carries false and is posted only
        // when cardName is non-null. The listener is replaced on every bind so it always refers to
        // the current item.
        if(item.cardNum>0){
            helper.getView<TextView>(R.id.tvgivetofri).setText(mContext.getString(R.string.sendtofri))
            helper.getView<TextView>(R.id.tvgivetofri).setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View) {
                    EventBus.getDefault().post(SendCardToFriend(true,item.cardId,item.cardName,item.cardPath,item.content))
                }
            })
        }else{
            helper.getView<TextView>(R.id.tvgivetofri).setText(mContext.getString(R.string.givetofri))
            helper.getView<TextView>(R.id.tvgivetofri).setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View) {
                    if(item.cardName!=null){
                        EventBus.getDefault().post(SendCardToFriend(false,item.cardId,item.cardName,item.cardPath,item.content))
                    }
                }
            })
        }


    }
}

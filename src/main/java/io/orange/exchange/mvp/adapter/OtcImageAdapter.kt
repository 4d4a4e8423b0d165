/*
 * Treats each String item as a media URL, loads it with Glide into itemIv, and overlays a play
 * icon when the string ends in mp4.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

class OtcImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_otc_img
) {

    override fun convert(helper: BaseViewHolder, item: String) {
        // The suffix test ignores case and needs no dot, so "clip.MP4" also matches.
        if (item.endsWith("mp4", true)) {
            helper.getView<ImageView>(R.id.ivplay).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.ivplay).visibility = View.GONE
        }
        Glide.with(mContext).load(item).into(helper.getView<ImageView>(R.id.itemIv))
    }
}

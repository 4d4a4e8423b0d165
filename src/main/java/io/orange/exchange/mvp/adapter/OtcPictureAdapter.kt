/*
 * Binds a list of Int items to rows inflated from the item_otc_picview layout, and keeps the
 * PictureActivity it was created with.
 */
package io.orange.exchange.mvp.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.orange.exchange.R
import io.orange.exchange.mvp.ui.PictureActivity

/**
 * The layout id is passed to BaseQuickAdapter, which inflates it once for each row view holder.
 */
class OtcPictureAdapter(private val activity: PictureActivity) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_otc_picview) {

    /**
     * item is declared nullable, matching the generic Int? parameter of the base convert.
     */
    override fun convert(helper: BaseViewHolder, item: Int?) {
        val gvs = helper.getView<View>(R.id.gvs)
        val strings = listOf("https://img-blog.csdnimg.cn/20190917215049261.?x-oss-process=image/watermark,type_ZmFuZ3poZW5naGVpdGk,shadow_10,text_aHR0cHM6Ly9ibG9nLmNzZG4ubmV0L3dlaXhpbl80Mzg0NjA0NQ==,size_16,color_FFFFFF,t_70",
                "https://img-blog.csdnimg.cn/20190917215049261.?x-oss-process=image/watermark,type_ZmFuZ3poZW5naGVpdGk,shadow_10,text_aHR0cHM6Ly9ibG9nLmNzZG4ubmV0L3dlaXhpbl80Mzg0NjA0NQ==,size_16,color_FFFFFF,t_70",
                "https://img-blog.csdnimg.cn/20190917215049261.?x-oss-process=image/watermark,type_ZmFuZ3poZW5naGVpdGk,shadow_10,text_aHR0cHM6Ly9ibG9nLmNzZG4ubmV0L3dlaXhpbl80Mzg0NjA0NQ==,size_16,color_FFFFFF,t_70")
    }
}

/*
 * Holds a list of Bitmap items and inflates one item_otc_appeal_image row for each. convert looks
 * up the ivAppeal view on every bind.
 */
package io.orange.exchange.mvp.adapter.otc

import android.graphics.Bitmap
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

/**
 * @ClassName OtcAppealImageAdapter
 */
class OtcAppealImageAdapter : BaseQuickAdapter<Bitmap, BaseViewHolder>(R.layout.item_otc_appeal_image) {
    override fun convert(helper: BaseViewHolder, bitmap: Bitmap) {
        helper.getView<View>(R.id.ivAppeal)
    }
}

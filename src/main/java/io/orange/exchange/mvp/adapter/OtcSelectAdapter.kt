/*
 * Shows a list of plain strings and marks with iv_select each row equal to curLegalStr, which is
 * fixed when the adapter is built.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R

class OtcSelectAdapter(private val curLegalStr:String) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_otc_select) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tvMultiple, item)
        // Equality is by string content, so a null item never matches and every duplicate of
        // curLegalStr is marked.
        if (item==curLegalStr){
            helper.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
        }else{
            helper.getView<ImageView>(R.id.iv_select).visibility = View.GONE
        }
    }
}

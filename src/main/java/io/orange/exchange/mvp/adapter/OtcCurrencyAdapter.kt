/*
 * Lists OTC currencies as "nameEn/symbol" rows and shows the iv1 check icon only on the row
 * matching the type given at construction.
 */
package io.orange.exchange.mvp.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.OTCCurrency

class OtcCurrencyAdapter(private val type:String?) :
        BaseQuickAdapter<OTCCurrency, BaseViewHolder>(R.layout.item_otccurrency) {

        override fun convert(helper: BaseViewHolder, item: OTCCurrency) {
            helper.setText(R.id.coinpairname, "${item.nameEn}/${item.symbol}")
            // The match key is built as symbol, "/", nameEn, the reverse of the label's order; a
            // null type marks no row.
            if (type!=null&&type!!.equals(item.symbol+"/"+item.nameEn)){
                helper.getView<ImageView>(R.id.iv1).visibility = View.VISIBLE
            }else{
                helper.getView<ImageView>(R.id.iv1).visibility = View.GONE
            }

        }
}

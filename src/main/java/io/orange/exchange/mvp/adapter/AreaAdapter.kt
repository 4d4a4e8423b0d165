/*
 * Fills each item_area row with a country name chosen by the constructor's language code and with
 * the area code prefixed by "+".
 */
package io.orange.exchange.mvp.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.NationalNew
import io.orange.exchange.utils.FontUtils

class AreaAdapter(private val language: Int, private val needShowNum: Boolean) :
    BaseQuickAdapter<NationalNew, BaseViewHolder>(R.layout.item_area) {

    override fun convert(helper: BaseViewHolder, item: NationalNew) {
        FontUtils.setDinNextMedium(helper.getView(R.id.tvCountryCode), mContext)
        // Language 1 uses internalName, 2 uses complexFont, and any other value falls back to
        // nationality.
        if (language == 1) {
            helper.setText(R.id.tvCountryName, item.internalName)
        } else if (language == 2) {
            helper.setText(R.id.tvCountryName, item.complexFont)
        } else {
            helper.setText(R.id.tvCountryName, item.nationality)
        }
        // An areaCode of 44 is shown as "+44".
        helper.setText(R.id.tvCountryCode, "+" + item.areaCode)
    }
}

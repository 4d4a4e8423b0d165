/*
 * Lists selectable service lines, marks the checked one, and colors its delay text so timeouts
 * stand apart from measured delays.
 */
package io.orange.exchange.mvp.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.response.ServiceLine

class ServiceLineAdapter : BaseQuickAdapter<ServiceLine, BaseViewHolder>(
    R.layout.item_service_line
) {

    override fun convert(helper: BaseViewHolder, item: ServiceLine) {
        // The !! throws if isChecked is null.
        val isChecked: Boolean = item.isChecked!!
        if (isChecked) {
            helper.setVisible(R.id.ivSelected,true)
        } else {
            helper.setVisible(R.id.ivSelected,false)
        }

        // A delay string containing the localized time_out text is shown as-is in the fall color.
        // Otherwise the Delay prefix is added and the rise color used, so "120ms" shows as the
        // prefix followed by "120ms".
        if (item.serviceDelayMillisecond.contains(mContext.getString(R.string.time_out))) {
            helper.setText(R.id.tvDelayTime, item.serviceDelayMillisecond)
            helper.setTextColor(R.id.tvDelayTime, ContextCompat.getColor(mContext, R.color.fall))
        } else {
            helper.setText(R.id.tvDelayTime, "${mContext.getString(R.string.Delay)}${item.serviceDelayMillisecond}")
            helper.setTextColor(R.id.tvDelayTime, ContextCompat.getColor(mContext, R.color.rise))
        }
        helper.setText(R.id.tvServiceName, item.serviceName)
    }
}

package io.orange.exchange.mvp.ui.otc

import android.view.View
import android.widget.ImageView
import io.orange.exchange.R

/**
 * "微信" (WeChat) pay-way tile: stores pay way `"03"` and highlights the
 * WeChat icon. See [PayAlipayClickListener].
 */
internal class PayWechatClickListener(
    private val buySell: BuySellPopupSubscriber,
    private val ivAlipay: ImageView?,
    private val ivWechat: ImageView?,
    private val ivBank: ImageView?,
) : View.OnClickListener {

    /**
     * Same pattern as the Alipay tile, with the pay way stored before the icons are updated.
     */
    override fun onClick(it: View) {
        buySell.kyc.activity.priceType = "03"
        ivAlipay?.setImageResource(R.mipmap.otc_unselected_alipay)
        ivWechat?.setImageResource(R.mipmap.otc_wechat_selected)
        ivBank?.setImageResource(R.mipmap.otc_unselected_bank)
    }
}

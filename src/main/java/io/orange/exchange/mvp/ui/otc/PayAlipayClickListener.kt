package io.orange.exchange.mvp.ui.otc

import android.view.View
import android.widget.ImageView
import io.orange.exchange.R

/**
 * "Alipay" pay-way tile: highlights the Alipay icon, resets the others and
 * stores pay way `"02"` in the activity.
 */
internal class PayAlipayClickListener(
    private val buySell: BuySellPopupSubscriber,
    private val ivAlipay: ImageView?,
    private val ivWechat: ImageView?,
    private val ivBank: ImageView?,
) : View.OnClickListener {

    /**
     * Each tile sets all three icons so exactly one shows as selected; a null view is just
     * skipped.
     */
    override fun onClick(it: View) {
        ivAlipay?.setImageResource(R.mipmap.otc_alipay_selected)
        ivWechat?.setImageResource(R.mipmap.otc_unselected_wechat)
        ivBank?.setImageResource(R.mipmap.otc_unselected_bank)
        // Pay way codes are "01" bank, "02" Alipay, "03" WeChat; "-1" means none chosen and blocks
        // submission.
        buySell.kyc.activity.priceType = "02"
    }
}

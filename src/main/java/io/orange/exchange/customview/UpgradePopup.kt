/*
 * An upgrade popup that inflates its layout, scales in when shown and scales out when dismissed;
 * setWidth only forwards to the base class.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import android.view.animation.Animation
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class UpgradePopup(mContext: Context) : BasePopupWindow(mContext) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_app_upgrade_new)
    }

    override fun onCreateShowAnimation(): Animation {
        // true picks the showing direction of the library's default scale animation, and false the
        // dismissing one.
        return getDefaultScaleAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}

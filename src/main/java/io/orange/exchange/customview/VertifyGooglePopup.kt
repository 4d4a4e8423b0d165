/*
 * A popup built from the google_login layout that scales in on show and out on dismiss, with width
 * requests forwarded unchanged.
 */
package io.orange.exchange.customview

import android.content.Context
import android.view.View
import android.view.animation.Animation
import io.orange.exchange.R
import razerdp.basepopup.BasePopupWindow

class VertifyGooglePopup(mContext: Context) : BasePopupWindow(mContext){

    override fun onCreateContentView(): View {
        // Only the view is created here; no click listeners are attached to the layout's controls.
        return createPopupById(R.layout.google_login)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    override fun setWidth(width: Int): BasePopupWindow {
        return super.setWidth(width)
    }
}

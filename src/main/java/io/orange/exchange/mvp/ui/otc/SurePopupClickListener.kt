/*
 * Click handler that calls b() on the popup held in a shared Ref, skipping the call while it is
 * null.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import kotlin.jvm.internal.Ref
import razerdp.widget.QuickPopup

internal class SurePopupClickListener(
    private val mSurePopup: Ref.ObjectRef<QuickPopup?>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        mSurePopup.element?.b()
    }
}

/*
 * Click listener that calls b() on the popup held in a shared Ref; it is read at click time and
 * does nothing while null.
 */
package io.orange.exchange.mvp.ui.otc

import android.view.View
import kotlin.jvm.internal.Ref
import razerdp.widget.QuickPopup

class PopupDismissListener(
        private val mSurePopup: Ref.ObjectRef<QuickPopup?>
) : View.OnClickListener {
    override fun onClick(view: View) {
        mSurePopup.element?.b()
    }
}

/*
 * Click listener that, at click time, reads a QuickPopup from a shared Ref.ObjectRef and calls its
 * b().
 */
package io.orange.exchange.mvp.ui.main

import android.view.View
import kotlin.jvm.internal.Ref
import razerdp.widget.QuickPopup

/**
 * The popup is read from the ref on each click, so a value assigned after construction is used; an
 * element that is not a QuickPopup makes the cast throw.
 */
private class FollowOrderAllOtcPopupClickListener(private val mAllOtcCoinsPopup: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(it: View?) {
        (mAllOtcCoinsPopup.element as QuickPopup).b()
    }

}

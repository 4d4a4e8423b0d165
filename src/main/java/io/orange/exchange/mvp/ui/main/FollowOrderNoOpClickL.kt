/*
 * Singleton click listener; onClick ignores the clicked view and does nothing.
 */
package io.orange.exchange.mvp.ui.main

import android.view.View

private object FollowOrderNoOpClickL : View.OnClickListener {
    override fun onClick(it: View?) {

    }
}

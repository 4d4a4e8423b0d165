/*
 * Opens the invite screen from the Mine tab after the server registers a second account under the
 * user's invite code. The test then checks the code, link, rate and count, the posters popup and
 * the invited user in the details. Private fields of the invite screen are read by reflection to
 * wait on data the screen holds but does not show.
 */
package io.orange.exchange

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.mine.InventActivityNew
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class InviteJobTest : AppTest() {

    /**
     * Waits 600 ms before each click so it comes well apart from the previous tap.
     */
    private fun tap(activity: Activity, id: Int) {
        Thread.sleep(600)
        click(activity, id)
    }

    @Test
    fun inviteCodeLinkRateInviteCountAndPostersFromTheMineTab() {
        val me = account()
        // This second account, whose inviter code is the user's, is the single invite counted
        // below and the masked number shown in the details.
        server.state().addAccount("13900139000", "86", "x").inviterCode = me.userCode
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the mine tab") { main.findViewById<android.view.View>(R.id.rlInvent)?.isShown == true }
        tap(main, R.id.rlInvent)
        val invite = launch<InventActivityNew>(nextStarted(main))
        see(invite, "the invite code") { me.userCode in shown(invite) }
        assertTrue(shown(invite).any { it.endsWith("inviteCode=" + me.userCode) })
        assertTrue("20%" in shown(invite))
        assertTrue("1" in shown(invite))

        // the posters come by a request of their own, and the popup shows those that have arrived when it opens
        val posters = InventActivityNew::class.java.getDeclaredField("mPosterList").apply { isAccessible = true }
        // The posters arrive by their own request, so their list must hold both before the popup
        // opens.
        waitFor("the posters to arrive") { (posters.get(invite) as List<*>?)?.size == 2 }
        tap(invite, R.id.tv_postinvite)
        val popup = InventActivityNew::class.java.getDeclaredField("mInventCodePopup")
            .apply { isAccessible = true }.get(invite) as BasePopupWindow
        waitFor("the posters") { popup.contentView.findViewById<RecyclerView>(R.id.rvInventBanner)!!.adapter?.itemCount == 2 }
        // no share client on this host: the stand-in reports an error, for which the app's listener shows nothing
        val before = toast()
        popup.contentView.findViewById<View>(R.id.btnWechat)!!.performClick()
        // Running the main looper's queued work lets the share error reach the listener before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popup.isShowing && toast() == before)
        popup.b()

        tap(invite, R.id.tv_detials)
        val detail = launch<Activity>(nextStarted(invite))
        click(detail, R.id.llInvent1)
        // The invited number is shown masked, with only its first three and last four digits.
        see(detail, "the invited user") { "139****9000" in shown(detail) }
    }
}

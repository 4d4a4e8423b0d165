package io.orange.exchange

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.mine.InventActivityNew
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class InviteJobTest : AppTest() {

    private fun tap(activity: Activity, id: Int) {
        Thread.sleep(600)
        click(activity, id)
    }

    @Test
    fun inviteCodeLinkRateInviteCountAndPostersFromTheMineTab() {
        val me = account()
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

        tap(invite, R.id.tv_postinvite)
        val popup = InventActivityNew::class.java.getDeclaredField("mInventCodePopup")
            .apply { isAccessible = true }.get(invite) as BasePopupWindow
        waitFor("the posters") { popup.contentView.findViewById<RecyclerView>(R.id.rvInventBanner)!!.adapter?.itemCount == 2 }
    }
}

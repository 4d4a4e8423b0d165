/*
 * Runs the red-packet flow on Robolectric for a logged-in user who has KYC level 2, a trade
 * password and 100 USDT in the server's wallet. The user opens the red-packet screen from the main
 * screen and picks a cover. The screen must then refuse a zero count, a 500 USDT packet and an
 * oversized count before it sends 10 USDT in 5 parts. The server balance must fall to 90, and the
 * share card must show before the records screen lists the packet. tap waits out the button
 * throttle before a click, and send chains the amount, count, password popup and confirm steps.
 */
package io.orange.exchange

import android.app.Activity
import android.widget.EditText
import io.orange.exchange.mvp.ui.mine.LuckyMoneyActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.DESUtil
import java.math.BigDecimal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class RedPacketJobTest : AppTest() {

    /** Clicks a throttled (500 ms) button, after the throttle window of the last click. */
    private fun tap(activity: Activity, id: Int) {
        Thread.sleep(600)
        click(activity, id)
    }

    /**
     * Fills in the amount and count and sends, then types the password into the verification popup
     * and confirms. The popup is read from the activity's private verifyGooglePopup field by
     * reflection. The pause before confirming keeps btnNext clear of the throttle.
     */
    private fun send(lucky: LuckyMoneyActivity, amount: String, count: String, pwd: String) {
        type(lucky, R.id.tvusdtamout, amount)
        type(lucky, R.id.etamouts, count)
        tap(lucky, R.id.sendRedEnvelope)
        val popup = LuckyMoneyActivity::class.java.getDeclaredField("verifyGooglePopup")
            .apply { isAccessible = true }.get(lucky) as BasePopupWindow
        popup.contentView.findViewById<EditText>(R.id.etGoogleCode)!!.setText(pwd)
        Thread.sleep(600)
        popup.contentView.findViewById<android.view.View>(R.id.btnNext)!!.performClick()
    }

    @Test
    fun sendARedPacketFromTheMainScreenAndSeeItInTheRecords() {
        val user = account()
        user.kycLevel = "KYC_LEVEL_2"
        // The server holds the trade password in DESUtil's 3DES-ECB form of 246810 (flag true),
        // while send types it in clear.
        user.transPassword = DESUtil.encryptThreeDESECB("246810", true)
        user.credit(Account.WALLET, "USDT", BigDecimal("100"))
        val main = logIn()
        click(main, R.id.ivredpack)
        val lucky = launch<LuckyMoneyActivity>(nextStarted(main))
        see(lucky, "the balance") { shown(lucky).any { it.contains("100") && it.contains("USDT") } }

        tap(lucky, R.id.cvselectcover)
        val toCover = nextStarted(lucky)
        val cover = launch<Activity>(toCover)
        tap(cover, R.id.btnNext)
        // Robolectric delivers no activity result by itself, so the cover screen's result is
        // handed back here by hand.
        shadowOf(lucky).receiveResult(toCover, Activity.RESULT_OK, shadowOf(cover).resultIntent)
        see(lucky, "the cover chosen") { shown(lucky).any { it in setOf("Spring", "Lucky", "Gold") } }

        type(lucky, R.id.tvusdtamout, "10")
        type(lucky, R.id.etamouts, "0")
        tap(lucky, R.id.sendRedEnvelope)
        see(lucky, "the count message") { toast()?.contains(lucky.getString(R.string.input_right_num)) == true }

        // 500 USDT is more than the 100 credited, so the server must refuse it with insufficient
        // balance.
        send(lucky, "500", "5", "246810")
        see(lucky, "the balance refusal") { toast()?.contains("insufficient balance") == true }
        // Only the count changes here; a count this large is refused before any password popup
        // opens.
        type(lucky, R.id.etamouts, "99999999999")
        tap(lucky, R.id.sendRedEnvelope)
        see(lucky, "the too large count refused") { toast()?.contains(lucky.getString(R.string.input_right_num)) == true }
        send(lucky, "10", "5", "246810")
        // Sending 10 of the 100 USDT leaves exactly 90; compareTo ignores scale, so 90.00 also
        // passes.
        waitFor("the balance taken") { user.balance(Account.WALLET, "USDT").compareTo(BigDecimal("90")) == 0 }
        // the balance moves before the reply reaches the app, and the cover screen's rows hold a tvname too
        val card = listOf(user.nickName + lucky.getString(R.string.sluckmoney), lucky.getString(R.string.congradulation))
        waitFor("the share card") { texts(popup("the share card", R.id.tvname)).containsAll(card) }

        tap(lucky, R.id.tvRight)
        val records = launch<Activity>(nextStarted(lucky))
        // A record row shows the amount first and the coin last, so the 10 USDT packet matches a
        // text starting with 10 and ending with USDT.
        see(records, "the packet in the records") { shown(records).any { it.startsWith("10") && it.endsWith("USDT") } }
    }
}

/*
 * Plays the card campaign. Five accounts invited by the user give five draws, and one draw is
 * spent. Opening the reward before the cards are combined is refused. Then the server's card
 * counts are raised to all six kinds, so the combined card can be made, its 10000 USDT reward
 * received, and the reward seen in the records.
 */
package io.orange.exchange

import android.app.Activity
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.AdvertiseActivity
import io.orange.exchange.server.Account
import java.math.BigDecimal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardJobTest : AppTest() {

    @Test
    fun drawACardSynthesizeReceiveTheRewardAndSeeItsRecord() {
        val me = account()
        // Five accounts with distinct phones, ending 1 to 5, name the user as their inviter; the
        // draw button is expected to show 5.
        for (i in 1..5) server.state().addAccount("1390013900$i", "86", "x").inviterCode = me.userCode
        val main = logIn()
        click(main, R.id.rbHome)
        waitFor("the home screen") { main.findViewById<android.view.View>(R.id.orangeadvertise)?.isShown == true }
        Thread.sleep(600)
        click(main, R.id.orangeadvertise)
        val ad = launch<AdvertiseActivity>(nextStarted(main))
        val draw = ad.findViewById<TextView>(R.id.tvgetcards)!!
        // endsWith reads the count at the end of the button's text; the button must also be
        // enabled before the click.
        see(ad, "five draws") { draw.text.endsWith("5") && draw.isEnabled }
        draw.performClick()
        see(ad, "a draw used") { draw.text.endsWith("4") }

        click(ad, R.id.mycards)
        val cards = launch<Activity>(nextStarted(ad))
        see(cards, "my cards") { cards.findViewById<android.view.View>(R.id.rlsixsix)!!.isShown }
        click(cards, R.id.rl_openusdt)
        see(cards, "the refusal") { toast()?.contains("synthesize the Orange card first") == true }

        // the other five cards, as further draws would bring them: the six make one Orange card
        server.state().cards[me.userId]!!.let { for (k in 1..6) it[k] = maxOf(it[k], 1) }
        // A new cards screen is opened from the campaign screen, so it loads the new counts.
        click(ad, R.id.mycards)
        val full = launch<Activity>(nextStarted(ad))
        see(full, "six cards") { full.findViewById<android.view.View>(R.id.rlsixsix)!!.isShown && (full.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvmycards)!!.adapter?.itemCount ?: 0) > 0 }
        click(full, R.id.sixsix)
        // Once the six are combined, the reward amount shown starts with 10000.
        see(full, "the Orange card") { full.findViewById<android.view.View>(R.id.rl_openusdt)!!.isShown && full.findViewById<TextView>(R.id.tvamout)!!.text.startsWith("10000") }
        click(full, R.id.rl_openusdt)
        // The reward lands in WALLET, which held no USDT before, so the balance is exactly 10000.
        waitFor("the reward in the balance") { me.balance(Account.WALLET, "USDT").compareTo(BigDecimal("10000")) == 0 }
        Thread.sleep(600)
        click(full, R.id.reward_record)
        val records = launch<Activity>(nextStarted(full))
        // The record shows the amount with four decimals, next to the issued label.
        see(records, "the reward record") { "Received 10000.0000 USDT" in shown(records) && records.getString(R.string.issued) in shown(records) }
    }
}

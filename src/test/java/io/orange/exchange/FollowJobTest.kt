/*
 * Drives copy trading through the real screens and checks each step against the server state and
 * the account that AppTest provides. Each next screen is launched from the intent its predecessor
 * started. The intent for the trader page is kept so the page can be opened again to re-read its
 * followers list. The copy-trading tab view and the follow screen found early are reused to the
 * end: the tab shows My follows, and the follow screen's button switches between following and
 * stopping.
 */
package io.orange.exchange

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.followorder.FollowActivity
import io.orange.exchange.mvp.ui.followorder.FollowerFragment
import io.orange.exchange.mvp.ui.followorder.TeacherInfoActivity
import io.orange.exchange.mvp.ui.main.FollowOrderFragment
import io.orange.exchange.server.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * On the copy-trading tab open the follow account, find a trader by nickname, follow him from his page
 * (an amount above the follow account's balance is refused), see oneself among his followers and the copies under
 * My follows' current positions (which the market feed fills), close one copy alone, stop following.
 */
@RunWith(RobolectricTestRunner::class)
class FollowJobTest : AppTest() {

    @Test
    fun followATraderFromHisPageThenStop() {
        // The 500 USDT credited here is the follow account balance that the refusal at 600 quotes
        // and that 200 stays under.
        val user = account()
        user.credit(Account.FIXED_CONTRACT, "USDT", BigDecimal(500))
        val main = logIn()
        main.findViewById<View>(R.id.rbC2c)!!.performClick()
        // Confirming this popup opens the follow account, and the wait below polls the account
        // until it reports one.
        popup("the popup that opens the follow account", R.id.tv_grant).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the follow account to open") { user.followAccount }

        val tab = main.supportFragmentManager.fragments.first { it is FollowOrderFragment }.requireView()
        waitFor("the traders list") { texts(tab).containsAll(listOf("AceTrader", "BlueWhale", "CoolQuant")) }
        Thread.sleep(600)   // a user types once the tab has been open longer than its 500 ms debounce
        tab.findViewById<EditText>(R.id.tvSearchTeacher)!!.setText("whale")
        waitFor("the search to keep only BlueWhale") { "BlueWhale" in texts(tab) && "AceTrader" !in texts(tab) }
        // After the search only BlueWhale is listed, so position 0 is his row and the click opens
        // his page.
        tab.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // This intent is kept so the trader page can be opened afresh later, which makes it load
        // its followers again.
        val toPage = nextStarted(main)
        val page = launch<TeacherInfoActivity>(toPage)

        click(page, R.id.btnFollowOrder)
        val follow = launch<FollowActivity>(nextStarted(page))
        waitFor("the follow limits") { "5000" in follow.findViewById<TextView>(R.id.tvFollowSpec)!!.text }
        type(follow, R.id.tvFollowPrice, "600")
        click(follow, R.id.btnSure)
        // 600 is above the 500 credited, so the follow is refused and the amount is typed again
        // below the balance.
        waitFor("the over-balance refusal") { toast() == "the follow amount 600 USDT exceeds the follow account balance 500 USDT" }
        type(follow, R.id.tvFollowPrice, "200")
        click(follow, R.id.btnSure)
        val sure = follow.findViewById<TextView>(R.id.btnSure)!!
        // The button's text switching to the cancel label is the only sign on this screen that the
        // follow took effect.
        waitFor("the follow") { sure.text == follow.getString(R.string.follow_cancel) }
        val again = launch<TeacherInfoActivity>(toPage)
        waitFor("the followers list to show ${user.nickName}") { user.nickName in shown(again) }

        tab.findViewById<View>(R.id.tvUserFollow)!!.performClick()
        val rows = tab.findViewById<RecyclerView>(R.id.userRecyclerView)!!
        // A row counts only if it has the follow-tier view, so any other layout at a position
        // reads as no row.
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<View>(R.id.tvfollowtier) != null }
        waitFor("My follows' current positions to show the copies the server holds") {
            // copiesOf with false gives the user's open copies and with true the closed ones; rows
            // are matched to them in this order.
            val held = server.state().follow.copiesOf(user, false)
            // Requiring no row at held.size makes the list match the server exactly, with no extra
            // row past its copies.
            held.isNotEmpty() && row(held.size) == null && held.indices.all { i ->
                val r = row(i) ?: return@all false
                val deposit = r.findViewById<TextView>(R.id.tvDeposit)!!
                held[i].follow.trader.account.nickName in texts(r) && deposit.isShown &&
                    deposit.text.toString().toBigDecimalOrNull()?.compareTo(held[i].follow.amount) == 0
            }
        }

        // close one copy alone: it leaves Current positions and its result is booked to the follow account
        val balance = user.balance(Account.FIXED_CONTRACT, "USDT")
        // The order number is taken before the close so the closed copy can be found again among
        // the closed ones.
        val no = server.state().follow.copiesOf(user, false)[0].orderNo()
        row(0)!!.findViewById<View>(R.id.llClosePosition)!!.performClick()
        popup("the close confirmation", R.id.tvCancel).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the copy closed") { server.state().follow.copiesOf(user, true).any { it.orderNo() == no } }
        val closed = server.state().follow.copiesOf(user, true).first { it.orderNo() == no }
        // The pnl is cut toward zero at four decimals before it is added, so a pnl of 1.23456 is
        // booked as 1.2345.
        assertEquals(balance + BigDecimal.valueOf(closed.pnl).setScale(4, RoundingMode.DOWN), user.balance(Account.FIXED_CONTRACT, "USDT"))
        waitFor("the copy to leave Current positions") {
            val held = server.state().follow.copiesOf(user, false)
            row(held.size) == null && held.indices.all { i -> row(i)?.let { no !in texts(it) } == true }
        }

        // The button now reads as cancel, so the same tap asks to stop following.
        click(follow, R.id.btnSure)
        popup("the stop-following confirmation", R.id.tvYes).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the follow to stop") { sure.text == follow.getString(R.string.follow_right_now) }
        val after = launch<TeacherInfoActivity>(toPage)
        val followers = after.supportFragmentManager.fragments.first { it is FollowerFragment }.requireView()
        // The empty-list text proves the load finished, so the absence checked next does not come
        // from a list that never loaded.
        waitFor("the followers list to load") { after.getString(R.string.no_record) in texts(followers) }
        assertFalse(user.nickName in texts(followers))
    }
}

package io.orange.exchange

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.contract.CalculatorActivity
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.mvp.ui.main.ContractFragment
import io.orange.exchange.mvp.ui.mine.AccountInfoActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.server.Account
import io.orange.exchange.server.ContractState
import io.orange.exchange.utils.DESUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * On the Contract tab open a long by market price, see it among the positions with the margin the server
 * holds and the balance less that margin, set its stops from profit and loss figures, close it, find it in the
 * history and share it on a poster with its prices; a limit order waits among the pending orders and is cancelled;
 * an order beyond the balance is refused with the server's reason; a short is closed in part (the percent buttons
 * and the +/- steps), then all positions closed and all pending orders cancelled at once.
 */
@RunWith(RobolectricTestRunner::class)
class ContractJobTest : AppTest() {

    /** Opens the contract tab and gives the fragment's own view (layouts share ids, so views are looked up in it). */
    private fun contractTab(main: MainActivity): View {
        click(main, R.id.rbContract)
        var found: ContractFragment? = null
        // The fragment appears after the click, so the wait covers both its attachment and its
        // view being created; found is kept for the return.
        waitFor("the contract tab") { found = main.supportFragmentManager.fragments.filterIsInstance<ContractFragment>().firstOrNull(); found?.view != null }
        return found!!.requireView()
    }

    @Test
    fun openALongSetItsStopsCloseItCancelALimitOrder() {
        val user = account()
        user.credit(Account.CONTRACT, "USDT", BigDecimal("1000"))
        val main = logIn()
        val tab = contractTab(main)
        // Every lookup goes through the fragment's view, and the !! fails at once when a view is
        // missing.
        fun <T : View> v(id: Int): T = tab.findViewById<T>(id)!!
        val rows = v<RecyclerView>(R.id.rvHoldOrders)
        // Reads row 0 of the list, whichever tab fills it. It returns null until that row is
        // bound, which the waits use as their signal.
        fun row(id: Int) = rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(id)
        val cs = server.state().contracts
        // Example: an available balance of 912.34567 becomes 912.3457.
        fun usable() = cs.available(user, ContractState.REAL).setScale(4, RoundingMode.HALF_UP)   // as the server replies it.toPlainString()
        // The leverage spinner starts at 10X, and the balance line shows four decimals.
        see(main, "the balance and the leverage") { "Available: 1000.0000 USDT" in texts(tab) && v<Spinner>(R.id.spLeverage).selectedItem == "10X" }

        v<EditText>(R.id.etAmount).setText("0.01")
        v<View>(R.id.btnRise).performClick()
        see(main, "the position opened") { toast() == "position opened" && row(R.id.tvContractCashNum) != null }
        // single fails unless the user has exactly one position in REAL.
        val position = cs.of(user, ContractState.REAL).single()
        assertEquals(0, position.margin.setScale(4, RoundingMode.HALF_UP).compareTo(row(R.id.tvContractCashNum)!!.text.toString().toBigDecimal()))
        see(main, "the balance less the margin") { "Available: ${usable()} USDT" in texts(tab) }
        // Available plus margin must give back exactly the 1000 credited. setScale(0) without a
        // rounding mode throws if any fraction remains.
        assertEquals(BigDecimal("1000"), cs.available(user, ContractState.REAL).add(position.margin).stripTrailingZeros().setScale(0))

        row(R.id.tvCloseModify)!!.performClick()   // stops from the profit and the loss figures the user types
        val stops = popup("the stop profit/loss popup", R.id.etStopProfit1)
        for ((id, figure) in listOf(R.id.etStopProfit1 to "10", R.id.etStopLoss1 to "-5")) stops.findViewById<EditText>(id)!!.apply { requestFocus(); setText(figure) }
        stops.findViewById<View>(R.id.tvSure)!!.performClick()
        see(main, "the stops set") { toast() == "stop profit and loss set" && position.stopLose != null }
        // With 0.01 BTC, a profit of 10 USDT needs a move of 10 / 0.01 = 1000 above the open
        // price; a loss of 5 needs a move of 500 below it.
        assertEquals(0, position.stopProfit.compareTo(position.openPrice.add(BigDecimal(1000))))
        assertEquals(0, position.stopLose.compareTo(position.openPrice.subtract(BigDecimal(500))))
        see(main, "the stops listed") { row(R.id.tvStopProfitNum)!!.text.toString().toBigDecimalOrNull()?.compareTo(position.stopProfit) == 0 }
        see(main, "the feed's price") { v<TextView>(R.id.tvPrice).text.toString().toBigDecimalOrNull() != null }
        row(R.id.tvCloseContract)!!.performClick()
        val close = popup("the close popup", R.id.tvPercent100)
        // The close popup starts with the whole 0.01 BTC of the position.
        assertEquals("0.01 BTC", close.findViewById<TextView>(R.id.etCloseAmount)!!.text.toString())
        assertTrue(close.findViewById<TextView>(R.id.etClosePrice)!!.text.matches(Regex("\\d+(\\.\\d+)? USDT")))   // the feed's price
        close.findViewById<View>(R.id.tvSure)!!.performClick()
        see(main, "the position closed") { toast()!!.startsWith("position closed") && rows.adapter!!.itemCount == 0 }
        // position is the server's own object, read live, so its open flag shows the close.
        assertEquals(false, position.open)
        // usable() is evaluated on each poll, so it follows the balance after the close's profit
        // or loss.
        see(main, "the balance with the profit") { "Available: ${usable()} USDT" in texts(tab) }
        v<View>(R.id.tvHistory).performClick()
        val history = launch<HangAndHistoryActivity>(nextStarted(main))
        see(history, "the closed position in the history") { position.orderNo in shown(history) }
        history.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivShare)!!.performClick()
        val poster = popup("the share poster", R.id.tvBuyType)
        // Prices are compared in plain form without trailing zeros; for example, 42000.50 is
        // expected as 42000.5.
        see(history, "the poster's figures") { texts(poster).containsAll(listOf(position.openPrice, position.closePrice).map { it.stripTrailingZeros().toPlainString() } + "BTC/USDT") }

        // The limit long at 30000 stays COMMISSIONED and is listed under the pending tab.
        v<View>(R.id.rbLimit).performClick()
        v<EditText>(R.id.etPrice).setText("30000")
        v<View>(R.id.btnRise).performClick()
        see(main, "the limit order placed") { toast() == "limit order placed" }
        v<View>(R.id.tvTabPending).performClick()
        see(main, "the pending order") { row(R.id.tvRecall) != null }
        row(R.id.tvRecall)!!.performClick()
        see(main, "the order cancelled") { toast() == "order cancelled" && rows.adapter!!.itemCount == 0 }

        v<View>(R.id.rbMarket).performClick()
        v<EditText>(R.id.etAmount).setText("1")
        v<View>(R.id.btnRise).performClick()
        // At 10X the margin for 1 BTC exceeds the balance. The regex takes any four-digit margin
        // with four decimals as the price moves, but the available figure must be the one the
        // server computes.
        see(main, "the refusal") { toast()!!.matches(Regex("insufficient balance: the margin of 4\\d{3}\\.\\d{4} USDT exceeds the available ${usable()} USDT")) }
        // The refusal left no open position and no pending order.
        assertEquals(0, cs.of(user, ContractState.REAL).count { it.open || it.limitStatus == "COMMISSIONED" })

        // a short of 0.04 closed in part: the percent buttons and the steps choose a quarter of it
        v<View>(R.id.tvTabHold).performClick()
        v<EditText>(R.id.etAmount).setText("0.04")
        v<View>(R.id.btnFall).performClick()
        see(main, "the short opened") { toast() == "position opened" && row(R.id.tvCloseContract) != null }
        // single { it.open } picks the short; the closed long is still in the server's list.
        val short = cs.of(user, ContractState.REAL).single { it.open }
        assertEquals("FALL", short.side)
        row(R.id.tvCloseContract)!!.performClick()
        val part = popup("the close popup", R.id.tvPercent25)
        fun chosen() = part.findViewById<TextView>(R.id.etAmount)!!.text.toString()
        // The popup starts at the whole 0.04. Pressing 25 % gives 0.01, each + adds 0.01 and each
        // - takes 0.01 away, so the sequence ends at 0.01.
        assertEquals("0.04BTC", chosen())   // 100 % to begin with
        for ((id, amount) in listOf(R.id.tvPercent25 to "0.01BTC", R.id.tvadds to "0.02BTC", R.id.tvadds to "0.03BTC", R.id.tvreduce to "0.02BTC", R.id.tvreduce to "0.01BTC")) {
            part.findViewById<View>(id)!!.performClick()
            assertEquals(amount, chosen())
        }
        part.findViewById<View>(R.id.tvSure)!!.performClick()
        // After a partial close, the open short keeps a smaller margin, and its row must show the
        // server's margin rounded to four places.
        see(main, "a quarter closed") { toast()!!.startsWith("position closed") && row(R.id.tvContractCashNum)?.text.toString().toBigDecimalOrNull()?.compareTo(short.margin.setScale(4, RoundingMode.HALF_UP)) == 0 }
        assertEquals(0, BigDecimal("0.03").compareTo(short.amount))
        // The closed quarter is kept as its own FALL record of 0.01, with closed > 0.
        assertEquals(0, BigDecimal("0.01").compareTo(cs.of(user, ContractState.REAL).single { it.closed > 0 && it.side == "FALL" }.amount))

        // close all positions; two limit orders (a long below the price, a short above it) cancelled at once
        v<EditText>(R.id.etAmount).setText("0.01")
        v<View>(R.id.btnRise).performClick()
        // The 0.03 short is still open, so this long makes two rows.
        see(main, "a second position") { rows.adapter!!.itemCount == 2 }
        v<View>(R.id.tvCloseAll).performClick()
        see(main, "all positions closed") { toast() == "2 positions closed" && rows.adapter!!.itemCount == 0 }
        v<View>(R.id.rbLimit).performClick()
        for ((price, button) in listOf("30000" to R.id.btnRise, "90000" to R.id.btnFall)) {
            v<EditText>(R.id.etPrice).setText(price)
            v<View>(button).performClick()
            // The expected count follows the order just placed: 1 after the long at 30000, 2 after
            // the short at 90000.
            see(main, "the limit order at $price") { cs.of(user, ContractState.REAL).count { it.limitStatus == "COMMISSIONED" } == if (price == "30000") 1 else 2 }
        }
        v<View>(R.id.tvTabPending).performClick()
        // On the pending tab the close-all control reads "Cancel all".
        see(main, "two pending orders") { rows.adapter!!.itemCount == 2 && v<TextView>(R.id.tvCloseAll).text == "Cancel all" }
        v<View>(R.id.tvCloseAll).performClick()
        see(main, "all orders cancelled") { toast() == "2 orders cancelled" && rows.adapter!!.itemCount == 0 }
        assertEquals(0, cs.of(user, ContractState.REAL).count { it.open || it.limitStatus == "COMMISSIONED" })
        // Nothing stays frozen once both orders are cancelled; a signum of 0 means exactly zero.
        assertEquals(0, cs.frozen(user, ContractState.REAL).signum())
        see(main, "the balance, no margin held") { "Available: ${usable()} USDT" in texts(tab) }
    }

    /** The account mode screen switches the tab to the simulated account (its own demo money and positions) and back. */
    @Test
    fun theSimulatedAccountTradesApart() {
        val user = account()
        user.credit(Account.CONTRACT, "USDT", BigDecimal("1000"))
        val main = logIn()
        val tab = contractTab(main)
        see(main, "the real balance") { "Available: 1000.0000 USDT" in texts(tab) }
        fun mode(type: String, row: Int) {
            AccountInfoActivity.launch(main, type)   // as the menu's "accountmode" link does
            click(launch<AccountInfoActivity>(nextStarted(main)), row)
        }
        // Type "0" with rl_eng moves the tab to the simulated account, which shows 10000 demo USDT
        // apart from the real 1000.
        mode("0", R.id.rl_eng)
        see(main, "the demo money") { "Available: 10000.0000 USDT" in texts(tab) }
        tab.findViewById<EditText>(R.id.etAmount)!!.setText("0.01")
        tab.findViewById<View>(R.id.btnFall)!!.performClick()
        see(main, "the simulated short") { toast() == "position opened" && tab.findViewById<RecyclerView>(R.id.rvHoldOrders)!!.adapter!!.itemCount == 1 }
        val cs = server.state().contracts
        // The short is booked under MOCK only; REAL stays empty.
        assertEquals("FALL", cs.of(user, ContractState.MOCK).single().side)
        assertEquals(0, cs.of(user, ContractState.REAL).size)
        // Type "2" with rl_cn brings the tab back to the real account, whose balance and empty
        // position list are unchanged.
        mode("2", R.id.rl_cn)
        see(main, "the real account again") { "Available: 1000.0000 USDT" in texts(tab) && tab.findViewById<RecyclerView>(R.id.rvHoldOrders)!!.adapter!!.itemCount == 0 }
    }

    /** A trader (a teacher) trades the fixed contract on the tab: his position is held there, not in the real account. */
    @Test
    fun aTraderTradesOnTheFixedContract() {
        // Takes the server's first trader and gives it a phone and password so logIn can use them.
        // The password is encrypted the same way as in account().
        val trader = server.state().follow.traders[0].account.apply { mobile = "13900139000"; areaCode = "86"; password = DESUtil.encryptThreeDESECB("Passw0rd!", false) }
        trader.credit(Account.FIXED_CONTRACT, "USDT", BigDecimal("500"))
        val main = logIn("13900139000")
        val tab = contractTab(main)
        // For the trader, the tab shows the FIXED_CONTRACT balance.
        see(main, "the fixed contract's balance") { "Available: 500.0000 USDT" in texts(tab) }
        tab.findViewById<EditText>(R.id.etAmount)!!.setText("0.01")
        tab.findViewById<View>(R.id.btnRise)!!.performClick()
        see(main, "the fixed position") { tab.findViewById<RecyclerView>(R.id.rvHoldOrders)!!.adapter!!.itemCount == 1 }
        val cs = server.state().contracts
        // The position is booked under FIXED, and REAL stays empty.
        assertEquals("RISE", cs.of(trader, ContractState.FIXED).single().side)
        assertEquals(0, cs.of(trader, ContractState.REAL).size)
    }

    /** The risk calculator opened from its banner on the home tab; its profit tab, one case by hand: a long of 0.5 at 42000 closed at 42600 with 20X. */
    @Test
    fun theCalculatorGivesTheMarginAndProfitOfALong() {
        account()
        val main = logIn()
        tapTheCalculatorsBanner(main)
        val calc = launch<CalculatorActivity>(nextStarted(main))
        Thread.sleep(600)   // a user types once the screen has been open longer than its 500 ms debounce
        for ((id, text) in listOf(R.id.etMultiple to "20", R.id.etOpenCount to "0.5", R.id.etOpenPrice to "42000", R.id.etUnwindPrice to "42600")) type(calc, id, text)
        // margin 42000 * 0.5 / 20 = 1050; profit (42600 - 42000) * 0.5 = 300; rate 300 / 1050 = 28.57 %
        waitFor("the results") { calc.findViewById<TextView>(R.id.tvPnl)!!.text == "300" }
        assertEquals("1050", calc.findViewById<TextView>(R.id.tvDepositNum)!!.text)
        assertEquals("28.57%", calc.findViewById<TextView>(R.id.tvEarningRate)!!.text)
    }

    /** Logged out, the calculator's banner asks for a login and opens nothing more. */
    @Test
    fun theCalculatorsBannerOnlyAsksALoggedOutUserToLogIn() {
        // Built without logIn, so no session exists.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapTheCalculatorsBanner(main)
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
        // Drains the main looper so anything the banner click posted has run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStarted already took the login intent, so any second start would show up here.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    private fun tapTheCalculatorsBanner(main: MainActivity) {
        click(main, R.id.rbHome)
        // The banner's first child is its RecyclerView of pages.
        val pages = main.findViewById<ViewGroup>(R.id.homeBanner)!!.getChildAt(0) as RecyclerView
        val banners = server.state().banners
        // The calculator's index in the server's banner list. Pages repeat that list, so a page's
        // adapter position modulo its size gives its banner.
        val link = banners.indexOfFirst { it.htmlUrl == "contractcalculator" }
        waitFor("the home banners") { pages.childCount > 0 }
        val shown = pages.getChildAdapterPosition(pages.getChildAt(0))
        // Moves to the calculator's page in the shown page's cycle. Example with 4 banners, shown
        // at 401 and link 2: 401 - 401 % 4 + 2 = 401 - 1 + 2 = 402.
        pages.scrollToPosition(shown - shown % banners.size + link)   // the user swipes to the calculator's banner
        var banner: View? = null
        // Any laid-out page whose position maps to link counts, not only the scroll target.
        waitFor("the calculator's banner") { banner = (0 until pages.childCount).map { pages.getChildAt(it) }.firstOrNull { pages.getChildAdapterPosition(it) % banners.size == link }; banner != null }
        banner!!.performClick()
    }
}

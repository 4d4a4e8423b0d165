package io.orange.exchange

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.contract.CalculatorActivity
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.mvp.ui.main.ContractFragment
import io.orange.exchange.server.Account
import io.orange.exchange.server.ContractState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Job 9: on the Contract tab open a long by market price, see it among the positions with the margin the server
 * holds and the balance less that margin, set its stops from profit and loss figures, close it, find it in the
 * history and share it on a poster with its prices; a limit order waits among the pending orders and is cancelled;
 * an order beyond the balance is refused with the server's reason.
 */
@RunWith(RobolectricTestRunner::class)
class ContractJobTest : AppTest() {

    @Test
    fun openALongSetItsStopsCloseItCancelALimitOrder() {
        val user = account()
        user.credit(Account.CONTRACT, "USDT", BigDecimal("1000"))
        val main = logIn()
        click(main, R.id.rbContract)
        var found: ContractFragment? = null
        waitFor("the contract tab") { found = main.supportFragmentManager.fragments.filterIsInstance<ContractFragment>().firstOrNull(); found?.view != null }
        val tab = found!!.requireView()   // the fragment's own views: layouts share ids
        fun <T : View> v(id: Int): T = tab.findViewById<T>(id)!!
        val rows = v<RecyclerView>(R.id.rvHoldOrders)
        fun row(id: Int) = rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(id)
        val cs = server.state().contracts
        fun usable() = cs.available(user, ContractState.REAL).setScale(4, RoundingMode.HALF_UP)   // as the server replies it.toPlainString()
        see(main, "the balance and the leverage") { "Available: 1000.0000 USDT" in texts(tab) && v<Spinner>(R.id.spLeverage).selectedItem == "10X" }

        v<EditText>(R.id.etAmount).setText("0.01")
        v<View>(R.id.btnRise).performClick()
        see(main, "the position opened") { toast() == "position opened" && row(R.id.tvContractCashNum) != null }
        val position = cs.of(user, ContractState.REAL).single()
        assertEquals(0, position.margin.setScale(4, RoundingMode.HALF_UP).compareTo(row(R.id.tvContractCashNum)!!.text.toString().toBigDecimal()))
        see(main, "the balance less the margin") { "Available: ${usable()} USDT" in texts(tab) }
        assertEquals(BigDecimal("1000"), cs.available(user, ContractState.REAL).add(position.margin).stripTrailingZeros().setScale(0))

        row(R.id.tvCloseModify)!!.performClick()   // stops from the profit and the loss figures the user types
        val stops = popup("the stop profit/loss popup", R.id.etStopProfit1)
        for ((id, figure) in listOf(R.id.etStopProfit1 to "10", R.id.etStopLoss1 to "-5")) stops.findViewById<EditText>(id)!!.apply { requestFocus(); setText(figure) }
        stops.findViewById<View>(R.id.tvSure)!!.performClick()
        see(main, "the stops set") { toast() == "stop profit and loss set" && position.stopLose != null }
        assertEquals(0, position.stopProfit.compareTo(position.openPrice.add(BigDecimal(1000))))
        assertEquals(0, position.stopLose.compareTo(position.openPrice.subtract(BigDecimal(500))))
        see(main, "the stops listed") { row(R.id.tvStopProfitNum)!!.text.toString().toBigDecimalOrNull()?.compareTo(position.stopProfit) == 0 }
        row(R.id.tvCloseContract)!!.performClick()
        val close = popup("the close popup", R.id.tvPercent100)
        assertEquals("0.01 BTC", close.findViewById<TextView>(R.id.etCloseAmount)!!.text.toString())
        assertTrue(close.findViewById<TextView>(R.id.etClosePrice)!!.text.matches(Regex("\\d+\\.\\d+ USDT")))   // the feed's price
        close.findViewById<View>(R.id.tvSure)!!.performClick()
        see(main, "the position closed") { toast()!!.startsWith("position closed") && rows.adapter!!.itemCount == 0 }
        assertEquals(false, position.open)
        see(main, "the balance with the profit") { "Available: ${usable()} USDT" in texts(tab) }
        v<View>(R.id.tvHistory).performClick()
        val history = launch<HangAndHistoryActivity>(nextStarted(main))
        see(history, "the closed position in the history") { position.orderNo in shown(history) }
        history.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivShare)!!.performClick()
        val poster = popup("the share poster", R.id.tvBuyType)
        see(history, "the poster's figures") { texts(poster).containsAll(listOf(position.openPrice, position.closePrice).map { it.stripTrailingZeros().toPlainString() } + "BTC/USDT") }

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
        see(main, "the refusal") { toast()!!.matches(Regex("insufficient balance: the margin of 4\\d{3}\\.\\d{4} USDT exceeds the available ${usable()} USDT")) }
        assertEquals(0, cs.of(user, ContractState.REAL).count { it.open || it.limitStatus == "COMMISSIONED" })
    }

    /** The risk calculator's profit tab, one case by hand: a long of 0.5 at 42000 closed at 42600 with 20X. */
    @Test
    fun theCalculatorGivesTheMarginAndProfitOfALong() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CalculatorActivity.launch(main, "BTC")   // as the home tab's and the menu's "contractcalculator" links do
        val calc = launch<CalculatorActivity>(nextStarted(main))
        for ((id, text) in listOf(R.id.etMultiple to "20", R.id.etOpenCount to "0.5", R.id.etOpenPrice to "42000", R.id.etUnwindPrice to "42600")) type(calc, id, text)
        // margin 42000 * 0.5 / 20 = 1050; profit (42600 - 42000) * 0.5 = 300; rate 300 / 1050 = 28.57 %
        waitFor("the results") { calc.findViewById<TextView>(R.id.tvPnl)!!.text == "300" }
        assertEquals("1050", calc.findViewById<TextView>(R.id.tvDepositNum)!!.text)
        assertEquals("28.57%", calc.findViewById<TextView>(R.id.tvEarningRate)!!.text)
    }
}

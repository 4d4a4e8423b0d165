/*
 * Checks the home tab against the test server's market state. The checks cover the activity popup,
 * the notice and banners, one coin row per server coin with its 24 h change, a BTC price that
 * moves with the feed, and the K-line start from a coin row. Each check polls with waitFor, and
 * every expected value is read from server.state() rather than fixed in the test.
 */
package io.orange.exchange

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.kline.KLineActivityTest
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home tab shows the server's banners, notices, activity popup and coins following the feed; a coin opens its K-line. */
@RunWith(RobolectricTestRunner::class)
class MarketsJobTest : AppTest() {

    @Test
    fun homeShowsBannersNoticesPopupAndLiveCoinsAndATappedCoinOpensItsKLine() {
        val state = server.state()
        SharedPrefUtils.putString("lastshowtime" + state.popups[0].id, "") // not seen yet: the app's store outlives a test
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val market = state.market

        // The popup is re-read on each call, so the wait sees it once the app shows it.
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow }
        waitFor("the activity popup") { popup()?.isShowing == true }
        popup()!!.contentView.findViewById<View>(R.id.ivactivityimg)!!.performClick()
        // Exactly one read must be recorded for the one tap.
        waitFor("the server to record the popup as read") { state.popups[0].readCount == 1 }
        assertEquals(H5Act::class.java.name, nextStarted(main).component!!.className)

        waitFor("the server's notice in the marquee") { state.notices[0].title in shown(main) }
        waitFor("the server's banner images") { images(main.findViewById(R.id.homeBanner)!!).any { it.drawable != null } }

        val rv = main.findViewById<RecyclerView>(R.id.rvCoinPrice)!!
        waitFor("a row for each of the server's coins") { market.coins().all { row(rv, it.symbol) != null } }
        for (c in market.coins()) {
            val change = row(rv, c.symbol)!!.findViewById<TextView>(R.id.tvUpDown)!!.text.toString().removeSuffix("%").toDouble()
            // change24h is a fraction and the row shows percent, so 0.0235 from the server must
            // read between 2.15 and 2.55 on screen.
            assertEquals("24 h change of ${c.symbol} in percent", market.change24h(c) * 100, change, 0.2)
        }
        val btc = market.coin("BTC")
        val price = { row(rv, "BTC")!!.findViewById<TextView>(R.id.tvPriceWithUSDT)!!.text.toString() }
        val first = price()
        // The first text is kept, so the wait passes only after the feed has moved the price at
        // least once.
        waitFor("the BTC price to follow the feed") { price() != first }
        // The tolerance is a thousandth of the coin's base price, for example 60 for a base price
        // of 60000.
        assertEquals(market.price(btc), price().toDouble(), btc.basePrice * 0.001)

        row(rv, "ETH")!!.performClick()
        val toKLine = nextStarted(main)
        assertEquals(KLineActivityTest::class.java.name, toKLine.component!!.className)
        assertTrue(toKLine.getStringExtra(KLineActivityTest.EXTRA_TOKEN_NAME)!!.startsWith("ETH"))
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, so a coin that is not laid
     * out gives null.
     */
    private fun row(rv: RecyclerView, symbol: String): View? =
        (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvCoinName)?.text?.toString() == symbol }

    /**
     * Walks the view tree depth-first and collects every ImageView in it.
     */
    private fun images(v: View): List<ImageView> = when (v) {
        is ImageView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }
}

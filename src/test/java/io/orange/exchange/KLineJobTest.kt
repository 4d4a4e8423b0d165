/*
 * Opens the K-line chart for BTC and then ETH from the home list and compares its candles with the
 * server's market model. For each coin it checks the times, closes and MA5 of the 300-candle
 * snapshot, waits for a live push and drags the chart to load 100 older candles. It then pauses
 * and resumes the screen and checks that the screen subscribes again without EventBus errors. row
 * finds a coin's row among the list's attached children, and drag sends one long rightward swipe.
 */
package io.orange.exchange

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.jalvitra.klinechart.KLineChartView
import io.orange.exchange.kline.KLineActivityTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A coin tapped on the home list opens its K-line with the server's candles, live pushes and older candles on scroll. */
@RunWith(RobolectricTestRunner::class)
class KLineJobTest : AppTest() {

    @Test
    fun kLineOfTwoCoinsHoldsTheServersCandlesFollowsPushesAndLoadsOlderOnes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val market = server.state().market
        val rv = main.findViewById<RecyclerView>(R.id.rvCoinPrice)!!
        for (symbol in listOf("BTC", "ETH")) {
            waitFor("a $symbol row") { row(rv, symbol) != null }
            row(rv, symbol)!!.performClick()
            val screen = Robolectric.buildActivity(KLineActivityTest::class.java, nextStarted(main)).setup()
            val chart = screen.get().findViewById<KLineChartView>(R.id.kLineChartView)!!
            val coin = market.coin(symbol)
            waitFor("300 one-minute $symbol candles") { chart.adapter.count >= 300 }
            val candles = (0 until 300).map { chart.adapter.getItem(it) }
            // Every candle but the last, which is still forming, starts one minute after the one
            // before, and its close must match the server's candle for that minute within a
            // millionth of the base price.
            candles.dropLast(1).forEachIndexed { i, k ->
                assertEquals(candles[0].time!! + i * 60000L, k.time)
                // Adding 59999 ms asks the server for the candle at the last millisecond of the
                // minute in which k starts.
                assertEquals(market.candle(coin, 1, k.time!! + 59999).close, k.Close.toDouble(), coin.basePrice * 1e-6)
            }
            // The last candle's MA5 is the plain mean of the last five closes.
            assertEquals(candles.takeLast(5).map { it.Close }.average(), candles.last().MA5Price.toDouble(), coin.basePrice * 1e-6)

            val open = candles.last()
            // A push either appends a candle or changes the last close, so either one ends the
            // wait.
            waitFor("a pushed $symbol candle") { chart.adapter.count > 300 || chart.adapter.getItem(299).Close != open.Close }

            drag(chart)
            waitFor("older $symbol candles") { chart.adapter.getItem(0).time!! < candles[0].time!! }
            // Older candles arrive 100 at a time, so the first candle now starts 100 minutes
            // earlier.
            assertEquals(candles[0].time!! - 100 * 60000L, chart.adapter.getItem(0).time)

            // back on the screen it subscribes anew: a live candle come before the new snapshot is dropped, and no subscriber fails
            Thread.sleep(1500)
            screen.pause().resume()
            // The new snapshot may already have one pushed candle appended, hence 300 or 301.
            waitFor("the $symbol snapshot again") { chart.adapter.count in 300..301 }
            assertEquals(emptyList<Throwable>(), ShadowLog.getLogsForTag("EventBus").mapNotNull { it.throwable })
            screen.pause().stop().destroy()
        }
    }

    private fun row(rv: RecyclerView, symbol: String): View? =
        (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvCoinName)?.text?.toString() == symbol }

    /** Drags the chart to the right, past its oldest candle. */
    private fun drag(chart: View) {
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 50f, 0))
        // Forty moves of 400 px take x from 10 to 16010, where the up event lands.
        for (i in 1..40) chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10f + i * 400f, 50f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 16010f, 50f, 0))
    }
}

/*
 * Opens the liquidation info screen from the home screen without logging in. It checks a 30-entry
 * bar chart, a dollar total, and one row per exchange with a name from a fixed set and a share
 * from 0 to 100 percent. It also expects one tab per market coin plus one, and the first coin's
 * tab must list SWAP and QUARTER.
 */
package io.orange.exchange

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import io.orange.exchange.mvp.ui.mine.BurstInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlastJobTest : AppTest() {

    @Test
    fun liquidationTotalsChartAndOneCoinFromTheHomeScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the home screen") { main.findViewById<android.view.View>(R.id.ivAssetTrans1)?.isShown == true }
        click(main, R.id.ivAssetTrans1)
        val burst = launch<BurstInfoActivity>(nextStarted(main))
        val chart = burst.findViewById<BarChart>(R.id.chart)!!
        // getEntryCount adds up the entries over the chart's data sets; while data is null the
        // wait goes on.
        waitFor("the thirty-day chart") { chart.data?.getEntryCount() == 30 }
        waitFor("the totals") { burst.findViewById<TextView>(R.id.tvbuptotal)!!.text.startsWith("$") }
        val ex = burst.findViewById<RecyclerView>(R.id.rvexbump)!!
        waitFor("the exchange rows") { ex.childCount > 0 }
        for (i in 0 until ex.childCount) with(ex.getChildAt(i)) {
            assertTrue(findViewById<TextView>(R.id.tvexname)!!.text.toString() in setOf("Orange", "Exchange A", "Exchange B"))
            // removeSuffix strips a trailing %, so the rest parses as a number; a value without %
            // parses as it is.
            assertTrue(findViewById<TextView>(R.id.tvpercent)!!.text.removeSuffix("%").toString().toDouble() in 0.0..100.0)
        }
        val tabs = burst.findViewById<TabLayout>(R.id.tab_layout)!!
        // There is one tab more than the server's coins, so index 1 is the first tab past the
        // extra one.
        assertEquals(1 + server.state().market.coins().size, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        waitFor("the coin's contract types") { "SWAP" in shown(burst) && "QUARTER" in shown(burst) }
    }
}

package io.orange.exchange

import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import io.orange.exchange.mvp.ui.mine.BurstInfoActivity
import org.junit.Assert.assertEquals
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
        waitFor("the thirty-day chart") { chart.data?.getEntryCount() == 30 }
        waitFor("the totals") { burst.findViewById<android.widget.TextView>(R.id.tvbuptotal)!!.text.startsWith("$") }
        val tabs = burst.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(1 + server.state().market.coins().size, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        waitFor("the coin's contract types") { "SWAP" in shown(burst) && "QUARTER" in shown(burst) }
    }
}

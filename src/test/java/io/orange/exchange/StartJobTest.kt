/*
 * Checks the cold start: the splash's next activity is the guide, skipping the guide starts
 * MainActivity, and the home tab comes to show every coin symbol in the server's market. The
 * second test destroys the splash at once and checks that nothing starts once its delay has run
 * out.
 */
package io.orange.exchange

import android.os.Looper
import android.view.View
import io.orange.exchange.mvp.ui.guide.GuideActivity
import io.orange.exchange.mvp.ui.guide.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the launcher, through the guide of a first install, to the main screen showing the server's markets. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppTest() {
    @Test
    fun launcherGoesThroughTheGuideToMainWhoseHomeTabShowsTheServersCoins() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val toGuide = nextStarted(splash)
        assertEquals(GuideActivity::class.java.name, toGuide.component!!.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, toGuide).setup().get()
        guide.findViewById<View>(R.id.rl_skip)!!.performClick()
        val toMain = nextStarted(guide)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val coins = server.state().market.coins().map { it.symbol }
        waitFor("home to show $coins") { coins.all { it in shown(main) } }
    }

    @Test
    fun aSplashLeftBeforeItsDelayEndsOpensNothingAfterwards() {
        // The splash is destroyed straight after setup. After the sleep, idling the main looper
        // runs any due delayed task, so a null next activity means no start fired.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().destroy().get()
        Thread.sleep(2000)   // past its 1.7 s delay
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}

package io.orange.exchange

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.orange.exchange.mvp.ui.guide.GuideActivity
import io.orange.exchange.mvp.ui.guide.SplashActivity
import io.orange.exchange.server.ExchangeServer
import io.orange.exchange.utils.SharedPreferenceInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: from the launcher, through the guide of a first install, to the main screen showing the server's markets. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    private lateinit var server: ExchangeServer

    @Before
    fun pointTheAppAtTheStandInServer() {
        server = ExchangeServer.start()
        SharedPreferenceInstance.getInstance().saveHttpServiceLine(server.httpUrl())
        SharedPreferenceInstance.getInstance().saveSocketServiceLine(server.wsUrl())
    }

    @After
    fun stop() = server.stop()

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
        var shown = emptySet<String>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = texts(main.window.decorView)
            if (coins.all { it in shown }) return
            Thread.sleep(100)
        }
        assertTrue("home shows $coins, saw $shown", coins.all { it in shown })
    }

    private fun nextStarted(from: Activity): Intent {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("${from.javaClass.simpleName} started no activity")
    }

    private fun texts(view: View): Set<String> = when {
        !view.isShown -> emptySet()
        view is TextView -> setOf(view.text.toString().trim())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }.toSet()
        else -> emptySet()
    }
}

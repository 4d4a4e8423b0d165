package io.orange.exchange

import android.app.Activity
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.AdvertiseActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardJobTest : AppTest() {

    @Test
    fun drawACardSeeMyCardsAndARefusedReward() {
        val me = account()
        for (i in 1..5) server.state().addAccount("1390013900$i", "86", "x").inviterCode = me.userCode
        val main = logIn()
        click(main, R.id.rbHome)
        waitFor("the home screen") { main.findViewById<android.view.View>(R.id.orangeadvertise)?.isShown == true }
        Thread.sleep(600)
        click(main, R.id.orangeadvertise)
        val ad = launch<AdvertiseActivity>(nextStarted(main))
        val draw = ad.findViewById<TextView>(R.id.tvgetcards)!!
        see(ad, "five draws") { draw.text.endsWith("5") && draw.isEnabled }
        draw.performClick()
        see(ad, "a draw used") { draw.text.endsWith("4") }

        click(ad, R.id.mycards)
        val cards = launch<Activity>(nextStarted(ad))
        see(cards, "my cards") { cards.findViewById<android.view.View>(R.id.rlsixsix)!!.isShown }
        click(cards, R.id.rl_openusdt)
        see(cards, "the refusal") { toast()?.contains("synthesize the Orange card first") == true }
    }
}

package io.orange.exchange

import android.app.Activity
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.AdvertiseActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardJobTest : AppTest() {

    /** The newest toast's text: UtilCode's ToastUtils puts it in a view of its own that is never attached here. */
    private fun message(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let { all(it) }?.joinToString(" ")

    private fun all(v: android.view.View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun see(a: android.app.Activity, what: String, done: () -> Boolean) = try { waitFor(what, done) } catch (e: AssertionError) { throw AssertionError(what + " " + shown(a) + " toast=" + message()) }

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
        see(cards, "the refusal") { message()?.contains("synthesize the Orange card first") == true }
    }
}

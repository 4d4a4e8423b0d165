package io.orange.exchange

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.c2c.AdvertiseManageActivity
import io.orange.exchange.mvp.ui.c2c.TradeTabFragment
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.mvp.ui.otc.OtcPubAdvActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.DESUtil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class AdvertJobTest : AppTest() {

    /** A user the server holds as an OTC merchant: KYC passed, trade password set, accepted. */
    private fun merchant(): Account = account().apply {
        kycLevel = "KYC_LEVEL_3"
        realNameState = 2
        acceptance = true
        transPassword = DESUtil.encryptThreeDESECB("246810", true)
    }

    /** Opens the OTC screen from the home tab and taps [item] of its menu; returns the screen that starts. */
    private fun <T : Activity> otcMenu(main: MainActivity, item: Int): T {
        click(main, R.id.rbHome)
        Thread.sleep(600)
        click(main, R.id.ivRMB)
        val otc = launch<OTCNewAcytivity>(nextStarted(main))
        see(otc, "the OTC trade page") { otc.findViewById<View>(R.id.iv_popmenu)?.isShown == true }
        click(otc, R.id.iv_popmenu)
        val tab = otc.supportFragmentManager.fragments.first { it is TradeTabFragment }
        val menu = TradeTabFragment::class.java.getDeclaredField("orderAdPopup").apply { isAccessible = true }.get(tab) as BasePopupWindow
        menu.contentView.findViewById<View>(item)!!.performClick()
        return launch(nextStarted(otc))
    }

    /** Taps the shown text [text] (a tab title) in [v]. */
    private fun tapText(v: View, text: String): Boolean = when {
        !v.isShown -> false
        v is TextView && v.text.toString() == text -> v.performClick().let { true }
        v is ViewGroup -> (0 until v.childCount).any { tapText(v.getChildAt(it), text) }
        else -> false
    }

    /** Picks fixed price in ChoosePriceActivity, opened by [from]'s price-way label [label]. */
    private fun fixedPrice(pub: Activity, label: Int) {
        click(pub, label)
        val toPrice = nextStarted(pub)
        val choose = launch<Activity>(toPrice)
        click(choose, R.id.rl2)
        shadowOf(pub).receiveResult(toPrice, Activity.RESULT_OK, shadowOf(choose).resultIntent)
    }

    @Test
    fun publishASellAdvertStopRestartAndTakeItDown() {
        val me = merchant()
        me.credit(Account.OTC, "USDT", BigDecimal("1000"))
        server.state().otc.addPay(me, "01", "6222000011112222", "Li Lei", "ICBC", "Beijing", "CNY", "")
        val main = logIn()

        val pub = otcMenu<OtcPubAdvActivity>(main, R.id.tvpubad)
        see(pub, "the bank card offered") { pub.findViewById<View>(R.id.ivbankcard)!!.isShown }
        tapText(pub.findViewById(R.id.magicIndicator)!!, pub.getString(R.string.str_sell))
        fixedPrice(pub, R.id.tvpriceunit1119)
        type(pub, R.id.et_cnyprice1, "7")
        type(pub, R.id.tradeusdtnum1, "2000")
        type(pub, R.id.etmincnynum1, "100")
        type(pub, R.id.et_advpwd, "246810")
        click(pub, R.id.btnNext)
        see(pub, "the payment method message") { toast() == pub.getString(R.string.slect_payway_please) }
        click(pub, R.id.ivbankcard)
        click(pub, R.id.btnNext)
        see(pub, "the balance refusal") { toast()?.contains("insufficient OTC balance") == true }
        type(pub, R.id.tradeusdtnum1, "600")
        click(pub, R.id.btnNext)
        see(pub, "the advert published") { toast() == pub.getString(R.string.publish_success) }
        assertEquals(0, me.balance(Account.OTC, "USDT").compareTo(BigDecimal("400")))
        assertEquals(0, me.frozen(Account.OTC, "USDT").compareTo(BigDecimal("600")))
        val ad = server.state().otc.adverts.single()
        pub.finish()

        val manage = otcMenu<AdvertiseManageActivity>(main, R.id.tvadvslist)
        tapText(manage.findViewById(R.id.magicIndicator)!!, manage.getString(R.string.str_sell))
        val list = manage.findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)!!
        fun status() = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvstatuss)?.text?.toString()
        fun tapRow(id: Int) = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(id)!!.performClick()
        see(manage, "the advert listed") { status() == manage.getString(R.string.has_uped) && shown(manage).contains("${ad.id}") }
        tapRow(R.id.startstopoder)
        see(manage, "the advert stopped") { status() == manage.getString(R.string.stop_sell) }
        assertEquals("STOP", ad.status)
        tapRow(R.id.startstopoder)
        see(manage, "the advert restarted") { status() == manage.getString(R.string.has_uped) }
        tapRow(R.id.offord)
        see(manage, "the advert taken down") { status() == manage.getString(R.string.has_offed) }
        assertEquals(0, me.balance(Account.OTC, "USDT").compareTo(BigDecimal("1000")))
        assertEquals(0, me.frozen(Account.OTC, "USDT").signum())
    }
}

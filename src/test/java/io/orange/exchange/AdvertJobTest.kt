/*
 * Two Robolectric tests drive the OTC screens against the server held by the AppTest base class,
 * checking both what the screens show and the server's own records. The first publishes a sell
 * advert and a buy advert, then stops, restarts and takes the sell advert down while following the
 * OTC balance and frozen amount. The second adds a bank card, an Alipay entry and a USD card, and
 * toggles one method off and on. Both tests reach the screens as a user would, through otcMenu:
 * MainActivity's home tab, the OTC page, then its popup menu.
 */
package io.orange.exchange

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.c2c.AdvertiseManageActivity
import io.orange.exchange.mvp.ui.c2c.TradeTabFragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.mvp.ui.otc.OtcPayManagerActivity
import io.orange.exchange.mvp.ui.otc.OtcPaySettingActivity
import io.orange.exchange.mvp.ui.otc.OtcPubAdvActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.DESUtil
import java.io.File
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class AdvertJobTest : AppTest() {

    /** A user the server holds as an OTC merchant: KYC passed, trade password set, accepted. */
    private fun merchant(): Account = account().apply {
        // Starts from account() and overwrites the fields the OTC checks read. The trade password
        // is stored through DESUtil.encryptThreeDESECB, and the forms below type the same plain
        // text.
        kycLevel = "KYC_LEVEL_3"
        realNameState = 2
        acceptance = true
        transPassword = DESUtil.encryptThreeDESECB("246810", true)
    }

    /** Opens the OTC screen from the home tab and taps [item] of its menu; returns the screen it starts. */
    private fun otcMenu(main: MainActivity, item: Int): Intent {
        // Expects a logged-in MainActivity; ivRMB is clicked on the home tab after a fixed pause.
        click(main, R.id.rbHome)
        Thread.sleep(600)
        click(main, R.id.ivRMB)
        val otc = launch<OTCNewAcytivity>(nextStarted(main))
        see(otc, "the OTC trade page") { otc.findViewById<View>(R.id.iv_popmenu)?.isShown == true }
        click(otc, R.id.iv_popmenu)
        val tab = otc.supportFragmentManager.fragments.first { it is TradeTabFragment }
        // The popup is a private field of TradeTabFragment read by reflection, so renaming
        // orderAdPopup or changing its type breaks this helper. The first TradeTabFragment among
        // the page's fragments is used.
        val menu = TradeTabFragment::class.java.getDeclaredField("orderAdPopup").apply { isAccessible = true }.get(tab) as BasePopupWindow
        // The !! fails the test when item is not a view inside the popup's content.
        menu.contentView.findViewById<View>(item)!!.performClick()
        return nextStarted(otc)
    }

    /** Taps the shown text [text] (a tab title) in [v]. */
    private fun tapText(v: View, text: String): Boolean = when {
        !v.isShown -> false
        // performClick's result is dropped and true returned, so any() in the caller stops at the
        // first shown view whose text matches exactly, searching depth first.
        v is TextView && v.text.toString() == text -> v.performClick().let { true }
        v is ViewGroup -> (0 until v.childCount).any { tapText(v.getChildAt(it), text) }
        else -> false
    }

    /** Picks fixed price in ChoosePriceActivity, opened by [from]'s price-way label [label]. */
    private fun fixedPrice(pub: Activity, label: Int) {
        click(pub, label)
        val toPrice = nextStarted(pub)
        val choose = launch<Activity>(toPrice)
        // rl2 is the fixed-price row. Robolectric does not pass results between activities by
        // itself, so choose's result intent is handed to pub as the answer to toPrice.
        click(choose, R.id.rl2)
        shadowOf(pub).receiveResult(toPrice, Activity.RESULT_OK, shadowOf(choose).resultIntent)
    }

    @Test
    fun publishAdvertsStopRestartAndTakeOneDown() {
        val me = merchant()
        // The 1000 USDT in the OTC account sets the numbers below: a 2000 sell advert is refused,
        // and a 600 one leaves 400 free and 600 frozen.
        me.credit(Account.OTC, "USDT", BigDecimal("1000"))
        // Gives the user one pay method on the server, which the publish form is expected to offer
        // as ivbankcard.
        server.state().otc.addPay(me, "01", "6222000011112222", "Li Lei", "ICBC", "Beijing", "CNY", "")
        val main = logIn()

        val pub = launch<OtcPubAdvActivity>(otcMenu(main, R.id.tvpubad))
        see(pub, "the bank card offered") { pub.findViewById<View>(R.id.ivbankcard)!!.isShown }
        // The sell tab is picked by its shown title. The sell form uses the fields ending in 1 and
        // tvpriceunit1119, while the buy form below uses the unsuffixed ones.
        tapText(pub.findViewById(R.id.magicIndicator)!!, pub.getString(R.string.str_sell))
        fixedPrice(pub, R.id.tvpriceunit1119)
        type(pub, R.id.et_cnyprice1, "7")
        type(pub, R.id.tradeusdtnum1, "2000")
        type(pub, R.id.etmincnynum1, "100")
        type(pub, R.id.et_advpwd, "246810")
        click(pub, R.id.btnNext)
        // This first attempt has no payment method ticked, so the screen's own check answers
        // before anything reaches the balance.
        see(pub, "the payment method message") { toast() == pub.getString(R.string.slect_payway_please) }
        click(pub, R.id.ivbankcard)
        click(pub, R.id.btnNext)
        // With a method ticked, the server is reached and refuses 2000 against a balance of 1000.
        see(pub, "the balance refusal") { toast()?.contains("insufficient OTC balance") == true }
        type(pub, R.id.tradeusdtnum1, "600")
        click(pub, R.id.btnNext)
        see(pub, "the advert published") { toast() == pub.getString(R.string.publish_success) }
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 400.00 would not equal 400.
        assertEquals(0, me.balance(Account.OTC, "USDT").compareTo(BigDecimal("400")))
        assertEquals(0, me.frozen(Account.OTC, "USDT").compareTo(BigDecimal("600")))
        // single() also proves the two refused attempts stored no advert; ad is the sell advert
        // used below.
        val ad = server.state().otc.adverts.single()
        // a buy advert freezes nothing
        tapText(pub.findViewById(R.id.magicIndicator)!!, pub.getString(R.string.str_buy))
        fixedPrice(pub, R.id.tvunits3)
        type(pub, R.id.et_cnyprice, "6.9")
        type(pub, R.id.tradeusdtnum, "300")
        type(pub, R.id.etmincnynum, "100")
        click(pub, R.id.ivbankcard)
        type(pub, R.id.et_advpwd, "246810")
        click(pub, R.id.btnNext)
        // Waiting on the server's advert count, rather than on a toast, confirms the buy advert
        // was stored as the second advert.
        waitFor("the buy advert published") { server.state().otc.adverts.size == 2 }
        assertEquals(0, me.balance(Account.OTC, "USDT").compareTo(BigDecimal("400")))
        pub.finish()

        val manage = launch<AdvertiseManageActivity>(otcMenu(main, R.id.tvadvslist))
        val buys = manage.findViewById<RecyclerView>(R.id.mRecyclerViewotcbuy)!!
        // The buy list's first row shows ad.id + 1, which holds when the server numbers adverts
        // one after another.
        see(manage, "the buy advert listed") { buys.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvadvids)?.text == "${ad.id + 1}" }
        tapText(manage.findViewById(R.id.magicIndicator)!!, manage.getString(R.string.str_sell))
        val list = manage.findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)!!
        // Both local helpers look up the first row afresh on each call, since the adapter may bind
        // a new holder after every status change.
        fun status() = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvstatuss)?.text?.toString()
        fun tapRow(id: Int) = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(id)!!.performClick()
        see(manage, "the advert listed") { status() == manage.getString(R.string.has_uped) && shown(manage).contains("${ad.id}") }
        // startstopoder toggles: the first tap stops the advert, which the server records as STOP,
        // and the second tap restarts it.
        tapRow(R.id.startstopoder)
        see(manage, "the advert stopped") { status() == manage.getString(R.string.stop_sell) }
        assertEquals("STOP", ad.status)
        tapRow(R.id.startstopoder)
        see(manage, "the advert restarted") { status() == manage.getString(R.string.has_uped) }
        tapRow(R.id.offord)
        see(manage, "the advert taken down") { status() == manage.getString(R.string.has_offed) }
        // Taking the sell advert down returns its 600 frozen USDT: 400 + 600 = 1000 free and
        // nothing frozen.
        assertEquals(0, me.balance(Account.OTC, "USDT").compareTo(BigDecimal("1000")))
        assertEquals(0, me.frozen(Account.OTC, "USDT").signum())
    }

    @Test
    fun addABankCardAndAlipayThenDisableAndEnableOne() {
        // KYC level 2 and no acceptance flag, unlike merchant(); the pay-method screens are still
        // expected to work for this user.
        val me = account().apply { kycLevel = "KYC_LEVEL_2"; transPassword = DESUtil.encryptThreeDESECB("246810", true) }
        val main = logIn()
        // The controller is kept, not just the activity, so the list screen can be paused and
        // resumed after each form finishes.
        val screen = Robolectric.buildActivity(OtcPayManagerActivity::class.java, otcMenu(main, R.id.tvorderlist)).setup()
        val pays = screen.get()
        // With no pay methods yet, the screen shows btnSure, which starts the bank form.
        see(pays, "the empty list") { pays.findViewById<View>(R.id.btnSure)?.isShown == true }
        click(pays, R.id.btnSure)
        val bank = launch<OtcPaySettingActivity>(nextStarted(pays))
        type(bank, R.id.etNameCNY, "Li Lei")
        click(bank, R.id.etBankNameCNY)
        // the bank list (the user's banks, served by the C2C part) hands back the bank picked
        shadowOf(bank).receiveResult(nextStarted(bank), Activity.RESULT_OK, Intent().putExtra("BANK_DATA", """{"bankName":"ICBC"}"""))
        type(bank, R.id.etBankAccountCNY, "6222000011112222")
        type(bank, R.id.etSureBankAccountCNY, "6222000011112222")
        type(bank, R.id.etTransPwdCNY, "246810")
        click(bank, R.id.btnSure)
        // Every field except the bank address is filled, so the form stops with the press_bank_add
        // message.
        see(bank, "the bank address message") { toast() == bank.getString(R.string.press_bank_add) }
        type(bank, R.id.etBankAddressCNY, "Beijing Road")
        click(bank, R.id.btnSure)
        // The form finishing is taken as proof the card was added.
        see(bank, "the card added") { bank.isFinishing }
        // The list is paused and resumed before the new card is looked for among its shown texts.
        screen.pause().resume()
        see(pays, "the card listed") { shown(pays).containsAll(listOf("6222000011112222", "ICBC")) }

        // Alipay, with its QR code picked in the gallery (PictureSelector returns it compressed)
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "alipay.png")
        // A blank 64 by 64 PNG in the app's cache dir serves as the picked image, and the storage
        // permission is granted before the add-picture tap.
        png.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(pays, R.id.btnAddPayAway)
        val ali = launch<OtcPaySettingActivity>(nextStarted(pays))
        click(ali, R.id.rlalipay)
        type(ali, R.id.etName, "Li Lei")
        type(ali, R.id.etCNYAccount, "lilei@example.com")
        type(ali, R.id.etTransPwdAlipayOrWechat, "246810")
        click(ali, R.id.llAddPayWay)
        // putIntentResult wraps the LocalMedia list in a result intent. path and compressPath both
        // name the PNG, so whichever one the screen reads points at a real file.
        shadowOf(ali).receiveResult(nextStarted(ali), Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = png.path; compressPath = png.path })))
        click(ali, R.id.btnSure)
        see(ali, "Alipay added") { ali.isFinishing }
        screen.pause().resume()
        see(pays, "both listed") { shown(pays).contains("lilei@example.com") }
        val alipay = server.state().otc.payMethods(me, false).single { it.paymentType == "02" }
        // A non-empty qrcode shows the picture reached the server together with the entry.
        assertTrue(alipay.qrcode.isNotEmpty())

        val list = pays.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Position 1 is the second row, read afresh on each call; the checks below rely on it
        // being the Alipay entry.
        fun row() = list.findViewHolderForAdapterPosition(1)!!.itemView
        fun state() = row().findViewById<TextView>(R.id.tvisopen)!!.text.toString()
        row().findViewById<View>(R.id.rlrlll)!!.performClick()
        // Each tap is checked on both sides: the server's enable flag and the row's tvisopen
        // label.
        see(pays, "Alipay disabled") { !alipay.enable && state() == pays.getString(R.string.hascanld) }
        row().findViewById<View>(R.id.rlrlll)!!.performClick()
        see(pays, "Alipay enabled") { alipay.enable && state() == pays.getString(R.string.hasopened) }

        // a USD card: the bank's address is stored, not the holder's own
        click(pays, R.id.btnAddPayAway)
        val usd = launch<OtcPaySettingActivity>(nextStarted(pays))
        click(usd, R.id.llUSD)
        // Picking llUSD must bring up the USD bank form before any field is typed.
        assertTrue("the USD bank form", usd.findViewById<View>(R.id.llBankUSD)!!.isShown)
        type(usd, R.id.etNameUSD, "Li Lei")
        type(usd, R.id.etAddressUSD, "12 Elm Street, Springfield")
        type(usd, R.id.etBankNameUSD, "Chase")
        type(usd, R.id.etBankAccountUSD, "000123456789")
        type(usd, R.id.etBankAddressUSD, "270 Park Avenue, New York")
        type(usd, R.id.etTransPwdUSD, "246810")
        click(usd, R.id.btnSure)
        see(usd, "the USD card added") { usd.isFinishing }
        // Of the two addresses typed, the server keeps the bank's address as bankAddress; the
        // etAddressUSD text is not stored there.
        assertEquals("270 Park Avenue, New York", server.state().otc.payMethods(me, false).single { it.currency == "USD" }.bankAddress)
    }
}

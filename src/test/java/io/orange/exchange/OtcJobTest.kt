/*
 * Drives OTC trading under Robolectric against the test server. Accounts, KYC review, trade
 * passwords, payment cards and adverts are set up directly through server.state() before the app
 * is opened. otcScreen logs the buyer in and opens OTC from home, sellAdvert lists the opposing
 * advert, and buy runs the buy popup up to the order detail. sellerOtc and orderList switch to the
 * seller and reach his order list. Tests create the advert before opening the screen that lists
 * it, then tap views by id and poll until the server's orders and balances reach the expected
 * state.
 */
package io.orange.exchange

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.mvp.ui.web.H5Act
import io.orange.exchange.server.Account
import io.orange.exchange.server.OtcState
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal

/**
 * OTC trading on another user's advert (buy, pay, the seller releases; an order above what
 * is left refused by the server; cancel, appeal with a picture and its withdrawal, the order list by state; the bank
 * statement an advert asks for, uploaded and shown read-only under review) and the quick buy at the server's price (its
 * order list, detail, cancel).
 */
@RunWith(RobolectricTestRunner::class)
class OtcJobTest : AppTest() {

    /**
     * Depth-first search for the first shown view with this id. When text is given, the view's
     * text must also equal it, which picks one advert's buy or sell button out of many rows that
     * share btnDeal.
     */
    private fun shownView(root: View, id: Int, text: String? = null): View? =
        if (root.id == id && root.isShown && (text == null || (root as TextView).text == text)) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shownView(g.getChildAt(it), id, text) } }

    /** A buyer who passed KYC (level 3 reviewed) with a trade password, logged in; the OTC screen opened from home. */
    private fun otcScreen(): Activity {
        // KYC level, approved review and trade password are all set on the server's account before
        // logIn, so the app sees a reviewed user from the start.
        val buyer = account()
        buyer.kycLevel = "KYC_LEVEL_3"
        server.state().review(buyer, true, "")
        buyer.transPassword = DESUtil.encryptThreeDESECB("123456", true)
        val main = logIn()
        // ivRMB on home starts the OTC screen, which is launched from that start.
        main.findViewById<View>(R.id.ivRMB)!!.performClick()
        return launch(nextStarted(main))
    }

    /** Another user's advert selling 100 USDT at 7.00 CNY by bank card, his card on file. */
    private fun sellAdvert(): OtcState.Advert {
        // sellerOtc logs in later with this mobile. The trade password 654321 set below is typed
        // in the sell popup of buyFromAnAdvertPayAndTheSellerReleases.
        val seller = server.state().addAccount("13900139000", "86", DESUtil.encryptThreeDESECB("Passw0rd!", false))
        // 120 USDT are credited, and the advert below offers 100 of them.
        seller.credit(Account.OTC, "USDT", BigDecimal(120))
        seller.kycLevel = "KYC_LEVEL_3"
        server.state().review(seller, true, "")
        seller.transPassword = DESUtil.encryptThreeDESECB("654321", true)
        // The payment popup must show the buyer the card number registered here.
        server.state().otc.addPay(seller, "01", "6222000011112222", "Li Si", "ICBC", "Beijing", "CNY", null)
        // The payment value "01" matches the card added above. The later buys draw from the 100
        // USDT at 7.00.
        return server.state().otc.publish(seller, "SELL", "USDT", "CNY", "1", "7.00", BigDecimal(100), BigDecimal(70), BigDecimal(7000), "01")
    }

    /** Buys [amount] USDT by bank card on the listed advert; the order detail the app opens. */
    private fun buy(screen: Activity, amount: String): Activity {
        Thread.sleep(600) // the buttons drop taps within 500 ms of the last one
        // The button is picked by id and text, since every advert row has a btnDeal.
        shownView(screen.window.decorView, R.id.btnDeal, screen.getString(R.string.str_buy))!!.performClick()
        // The popup is found by a view inside it, the amount field.
        val buy = popup("the buy popup", R.id.etBuyOrSellAmount)
        // Bank card is chosen before the amount is typed.
        buy.findViewById<View>(R.id.ivBank)!!.performClick()
        buy.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.apply { requestFocus(); setText(amount) }
        Thread.sleep(600)
        buy.findViewById<View>(R.id.rlsure)!!.performClick()
        // The order detail is the screen started after the confirm tap.
        return launch(nextStarted(screen))
    }

    @Test
    fun cancelAnOrderAppealWithdrawTheAppealAndListByState() {
        // A live reference: the server adds orders to this list as the app places them.
        val orders = server.state().otc.orders.orders
        val ad = sellAdvert()
        val screen = otcScreen()
        see(screen, "the advert") { ad.owner.nickName in shown(screen) }
        var detail = buy(screen, "10")
        // single also asserts that the first buy made exactly one order.
        val cancelled = orders.single()
        see(detail, "the cancel button") { detail.getString(R.string.cancel_order) in shown(detail) }
        click(detail, R.id.tvYellowButton)
        popup("the cancel confirmation", R.id.tvCancel).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the order cancelled") { cancelled.status == "4" }
        // A zero frozen quantity shows that the 10 USDT held for the cancelled order returned to
        // the advert.
        assertEquals(0, ad.frozenQuantity.signum())
        see(detail, "the cancelled state") { detail.getString(R.string.canceled) in shown(detail) }

        detail = buy(screen, "20")
        // Index 0 holds the second order, so the server's list keeps the newest first.
        val appealed = orders[0]
        see(detail, "the unpaid order") { detail.getString(R.string.un_payed) in shown(detail) }
        click(detail, R.id.btnright)
        popup("the payment details", R.id.tvPayAccount).findViewById<View>(R.id.tvSure)!!.performClick()
        // The test waits for status "2" once the buyer confirms payment.
        waitFor("the order marked paid") { appealed.status == "2" }

        // the buyer's order list by state
        var list = orderList(screen)
        val tabs = list.findViewById<TabLayout>(R.id.mTabLayout)!!
        see(list, "the orders") { appealed.orderNo in shown(list) }
        Thread.sleep(300) // the load on resume comes in too
        // Tab 4 must list only the cancelled order and tab 2 only the paid one, as the two waits
        // check.
        tabs.getTabAt(4)!!.select()
        see(list, "the cancelled tab") { cancelled.orderNo in shown(list) && appealed.orderNo !in shown(list) }
        tabs.getTabAt(2)!!.select()
        see(list, "the paid tab") { appealed.orderNo in shown(list) && cancelled.orderNo !in shown(list) }

        // the seller appeals the paid order with a picture from his order detail, then withdraws the appeal
        list = orderList(sellerOtc(list))
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Row 0 has a view holder only after the list has loaded and bound it.
        waitFor("the order in the list") { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        detail = launch(nextStarted(list))
        see(detail, "the appeal button") { detail.getString(R.string.appeal) in shown(detail) }
        click(detail, R.id.tvRedButton)
        val appeal = launch<Activity>(nextStarted(detail))
        click(appeal, R.id.btnSubmit)
        // Submitting without a reason must first show the hint as a toast.
        see(appeal, "the empty reason refused") { toast() == appeal.getString(R.string.appeal_reason_hint) }
        type(appeal, R.id.etReason, "no money came")
        val png = File(appeal.cacheDir, "statement.png")
        // A real 40 × 30 PNG is written to disk, so the picked path points at a readable file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(appeal, R.id.tvAddImage)
        // The picker's start is answered with the result the picture library builds, as if the
        // user had picked the file.
        shadowOf(appeal).receiveResult(nextStarted(appeal), Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = png.path; compressPath = png.path })))
        click(appeal, R.id.btnSubmit)
        waitFor("the appeal recorded") { appealed.status == "5" }
        assertEquals("no money came", appealed.appealReason)
        // The stored file name is compared up to its last ':', so whatever follows that colon is
        // ignored.
        assertEquals("file:statement.png", appealed.appealFile.substringBeforeLast(':'))
        Thread.sleep(600)
        // The same list row opens the order again, now under appeal.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        detail = launch(nextStarted(list))
        see(detail, "the withdraw button") { detail.getString(R.string.withdraw_appeal) in shown(detail) }
        click(detail, R.id.tvYellowButton)
        // Withdrawing the appeal returns the order to status "2".
        waitFor("the appeal withdrawn") { appealed.status == "2" }
    }

    @Test
    fun uploadTheAskedStatementThenItShowsReadOnlyUnderReview() {
        val ad = sellAdvert()
        // The flag is set on the advert before the buy, so the order asks for a statement.
        ad.needAccountStatement = true
        val screen = otcScreen()
        see(screen, "the advert") { ad.owner.nickName in shown(screen) }
        val detail = buy(screen, "10")
        val order = server.state().otc.orders.orders.single()
        see(detail, "the upload button") { detail.getString(R.string.upload_folow) in shown(detail) }
        // The storage permission is granted before the first picker tap.
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for (slot in listOf(R.id.iv1, R.id.iv2)) {
            // Each slot writes its own file, named with the slot's id.
            val png = File(detail.cacheDir, "statement$slot.png")
            png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Thread.sleep(900) // the picker opens at most once in 800 ms
            click(detail, slot)
            shadowOf(detail).receiveResult(nextStarted(detail), Activity.RESULT_OK,
                PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = png.path; compressPath = png.path })))
        }
        click(detail, R.id.btnright)
        // auditStatus "1" is the under-review state that the wait and the checks below expect.
        waitFor("the statement under review") { order.auditStatus == "1" }
        // Each slot must send one picture, two in all.
        assertEquals(2, order.statement.size)
        fun shows(id: Int) = detail.findViewById<View>(id)!!.isShown
        see(detail, "the two pictures, read-only") {
            // Read-only means the under-review text and the second picture are shown, rl3, cl1 and
            // cl2 are hidden, and the first picture is disabled.
            detail.getString(R.string.un_review) in shown(detail) && shows(R.id.iv2) && !shows(R.id.rl3) &&
                !shows(R.id.cl1) && !shows(R.id.cl2) && !detail.findViewById<View>(R.id.iv1)!!.isEnabled
        }
    }

    /** Logs out the user of [screen]; the seller logs in and opens OTC. */
    private fun sellerOtc(screen: Activity): Activity {
        // SettingActivity is started directly from the given screen's context, not through the
        // menus.
        click(launch<SettingActivity>(Intent(screen, SettingActivity::class.java)), R.id.btnLoginOut)
        waitFor("logged out") { !UserManager.getInstance().isLogin() }
        // Logs in with the seller's mobile from sellAdvert.
        val main = logIn("13900139000")
        main.findViewById<View>(R.id.ivRMB)!!.performClick()
        return launch(nextStarted(main))
    }

    /** The order list opened from the OTC screen. */
    private fun orderList(otc: Activity): Activity {
        // Waits until the order-list button is shown before tapping it.
        waitFor("the OTC tabs") { otc.findViewById<View>(R.id.iv_setting)?.isShown == true }
        click(otc, R.id.iv_setting)
        return launch(nextStarted(otc))
    }

    @Test
    fun buyFromAnAdvertPayAndTheSellerReleases() {
        val otc = server.state().otc
        val ad = sellAdvert()
        val seller = ad.owner
        // The third account only owns a buy advert and never logs in.
        val third = server.state().addAccount("13700137000", "86", "x")
        // It wants 50 USDT at 7.10 with payment "02". The seller sells into this advert at the
        // end.
        otc.publish(third, "BUY", "USDT", "CNY", "1", "7.10", BigDecimal(50), BigDecimal(71), BigDecimal(3550), "02")
        val screen = otcScreen()
        see(screen, "the seller's advert") { seller.nickName in shown(screen) }

        shownView(screen.window.decorView, R.id.btnDeal, screen.getString(R.string.str_buy))!!.performClick()
        var buy = popup("the buy popup", R.id.etBuyOrSellAmount)
        buy.findViewById<View>(R.id.rlsure)!!.performClick()
        // The first tap, with no payment and no amount, is refused for the missing amount.
        see(screen, "the empty amount refused") { toast() == screen.getString(R.string.input_tradeamount) }
        buy.findViewById<View>(R.id.ivBank)!!.performClick()
        // a lone "." in the amount leaves the total empty, which is refused; a lone "." in the total changes nothing
        buy.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.apply { requestFocus(); setText(".") }
        Thread.sleep(600)
        buy.findViewById<View>(R.id.rlsure)!!.performClick()
        see(screen, "the empty total refused") { toast() == screen.getString(R.string.input_trade_total) }
        buy.findViewById<EditText>(R.id.etBuyOrSell)!!.apply { requestFocus(); setText(".") }
        // The amount keeps its lone "." after the total is set to ".".
        assertEquals(".", buy.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.text.toString())
        buy.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.apply { requestFocus(); setText("60") }
        // 60 USDT at the advert's 7.00 gives a total of 420.
        waitFor("the total to follow the amount") { buy.findViewById<EditText>(R.id.etBuyOrSell)!!.text.toString().toDouble() == 420.0 }
        Thread.sleep(600) // the button drops taps within 500 ms of the last one
        buy.findViewById<View>(R.id.rlsure)!!.performClick()
        see(screen, "the order placed") { otc.orders.orders.isNotEmpty() }
        val detail = launch<Activity>(nextStarted(screen))
        val order = otc.orders.orders.single()
        // The order stores the typed quantity, 60.
        assertEquals(BigDecimal(60), order.amount)
        see(detail, "the unpaid order") { detail.getString(R.string.un_payed) in shown(detail) }

        click(detail, R.id.btnright) // go to pay: the seller's bank card
        val pay = popup("the payment details", R.id.tvPayAccount)
        // The number comes from the card that sellAdvert registered.
        waitFor("the seller's card") { pay.findViewById<TextView>(R.id.tvPayAccount)!!.text == "6222000011112222" }
        pay.findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the order marked paid") { order.status == "2" }

        // the list still shows 100 left: 50 more passes the app's check, the server refuses it
        shownView(screen.window.decorView, R.id.btnDeal, screen.getString(R.string.str_buy))!!.performClick()
        buy = popup("the buy popup again", R.id.etBuyOrSellAmount)
        buy.findViewById<View>(R.id.ivBank)!!.performClick()
        buy.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.apply { requestFocus(); setText("50") }
        buy.findViewById<View>(R.id.rlsure)!!.performClick()
        // 100 listed minus 60 ordered leaves 40, and the toast must show the server's refusal text
        // exactly.
        see(screen, "the server's refusal") { toast() == "the advert has only 40 USDT left" }
        // Closes the popup so the screen can be left.
        buy.findViewById<View>(R.id.btnCancel)!!.performClick()

        // the seller logs in, opens the order from his OTC order list and releases the coin
        val sellerOtc = sellerOtc(screen)
        val list = orderList(sellerOtc)
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        waitFor("the order in the list") { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sellerDetail = launch<Activity>(nextStarted(list))
        // The seller's detail must offer release for the paid order.
        see(sellerDetail, "release now") { sellerDetail.getString(R.string.release_coin_now) in shown(sellerDetail) }
        click(sellerDetail, R.id.tvBlueButton)
        popup("the release confirmation", R.id.tvDesc).findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the order completed") { order.status == "3" }
        // compareTo is used rather than equals, because BigDecimal.equals also compares scale (60
        // and 60.00 differ). The buyer, 13800138000, now holds the 60 USDT in his OTC account.
        assertEquals(0, BigDecimal(60).compareTo(server.state().accounts.values.first { it.mobile == "13800138000" }.balance(Account.OTC, "USDT")))
        // 100 were held for the advert and 60 released, so 40 stay frozen.
        assertEquals(0, BigDecimal(40).compareTo(seller.frozen(Account.OTC, "USDT")))
        assertEquals(0, BigDecimal(60).compareTo(ad.completeQuantity))

        // he sells 10 USDT to the third user's buy advert with his trade password: his coin is held for the order
        val sellTab = { shownView(sellerOtc.window.decorView, R.id.btnDeal, sellerOtc.getString(R.string.str_sell)) }
        // The R.string.iwantsell title is found by its text, and tapping it switches pages.
        val sellTitle = ArrayList<View>().also { sellerOtc.window.decorView.findViewsWithText(it, sellerOtc.getString(R.string.iwantsell), View.FIND_VIEWS_WITH_TEXT) }
        sellTitle.first().performClick()
        waitFor("the buy advert on the sell page") { sellTab() != null }
        // Taps the first shown sell button, on the third user's buy advert.
        sellTab()!!.performClick()
        val sell = popup("the sell popup", R.id.etTransPwd)
        sell.findViewById<View>(R.id.ivAlipay)!!.performClick()
        sell.findViewById<EditText>(R.id.etBuyOrSellAmount)!!.apply { requestFocus(); setText("10") }
        // The seller's trade password from sellAdvert.
        sell.findViewById<EditText>(R.id.etTransPwd)!!.setText("654321")
        sell.findViewById<View>(R.id.rlsure)!!.performClick()
        see(sellerOtc, "the sell order placed") { otc.orders.orders.size == 2 }
        // The newest order, at index 0, must have the seller as taker.
        assertEquals(seller, otc.orders.orders[0].taker)
        // The 40 still held for his advert plus the 10 sold here make 50 frozen.
        assertEquals(0, BigDecimal(50).compareTo(seller.frozen(Account.OTC, "USDT")))
    }

    @Test
    fun quickBuyAtTheServersPriceThenCancelIt() {
        val screen = otcScreen()
        see(screen, "the quick trade switch") { screen.findViewById<View>(R.id.tvQuickTrade)?.isShown == true }
        click(screen, R.id.tvQuickTrade)
        val decor = screen.window.decorView
        waitFor("the quick buy page") { shownView(decor, R.id.btnBuy) != null }
        shownView(decor, R.id.btnBuy)!!.performClick()
        // An empty amount must be refused before any order is made.
        see(screen, "the empty amount refused") { toast() == screen.getString(R.string.input_tradeamount) }
        (shownView(decor, R.id.etQuantity) as EditText).setText("10")
        (shownView(decor, R.id.etMoney) as EditText).setText("71")
        // 10 USDT for 71 are entered, so the server must record a unit price of 7.10 (71 / 10) and
        // a total of 71.00.
        shownView(decor, R.id.btnBuy)!!.performClick()
        // The quick buy continues in H5Act.
        assertEquals(H5Act::class.java.name, nextStarted(screen).component!!.className)
        val quick = server.state().otc.orders.quick.single()
        // compareTo ignores scale, so the stored price matches "7.10" whether or not it keeps the
        // trailing zero.
        assertEquals(0, BigDecimal("7.10").compareTo(quick.unitPrice))
        assertEquals(0, BigDecimal("71.00").compareTo(quick.totalPrice))

        // rl_popmenu starts the quick order list.
        shownView(decor, R.id.rl_popmenu)!!.performClick()
        val list = launch<Activity>(nextStarted(screen))
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        see(list, "the quick order listed") { quick.orderNum in shown(list) }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = launch<Activity>(nextStarted(list))
        see(detail, "the unpaid quick order") { detail.getString(R.string.unpayed) in shown(detail) }
        click(detail, R.id.tvYellowButton)
        popup("the cancel confirmation", R.id.tvCancel).findViewById<View>(R.id.tvSure)!!.performClick()
        // Cancelling sets status "4" on the server's quick order.
        waitFor("the quick order cancelled") { quick.status == "4" }
        see(detail, "the cancelled state") { detail.getString(R.string.canceled) in shown(detail) }
    }
}

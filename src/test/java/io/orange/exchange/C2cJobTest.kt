/*
 * Drives the C2C flow from end to end. The user buys USDT from the merchant and marks it paid,
 * adds a bank card, sells USDT to it, reads the order history and deletes the card. Each step is
 * checked against the server's C2C and account state. Popups built on BasePopupWindow are kept in
 * fields of their fragment or activity, so the local popup reads them by reflection. choose drives
 * a screen that was opened for a result, then hands its result back to the caller by hand, since
 * each activity here is built on its own.
 */
package io.orange.exchange

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import io.orange.exchange.mvp.ui.c2c.C2CBuyFragment
import io.orange.exchange.mvp.ui.c2c.C2CSellFragment
import io.orange.exchange.mvp.ui.c2c.C2cTransActivity
import io.orange.exchange.server.Account
import io.orange.exchange.server.C2CState
import io.orange.exchange.utils.DESUtil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class C2cJobTest : AppTest() {

    private fun popup(owner: Any, field: String): View {
        // Walks up the class chain from the owner's own class, since the field may be declared on
        // a base class. first throws NoSuchElementException when no class declares it.
        val f = generateSequence<Class<*>>(owner.javaClass) { it.superclass }.first { c -> c.declaredFields.any { it.name == field } }
        // The cast fails unless the field holds a BasePopupWindow; contentView is the root where
        // the popup's ids are looked up.
        return (f.getDeclaredField(field).apply { isAccessible = true }.get(owner) as BasePopupWindow).contentView
    }

    /** The row of an activity's list that shows [text]. */
    private fun row(a: Activity, text: String): View {
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // A lambda rather than a value, so each call reads the list's current children. A row
        // matches when any of its visible texts contains text as a substring.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { r -> texts(r).any { it.contains(text) } } }
        see(a, "a row $text") { rows().isNotEmpty() }
        // Returns the first match, so among several matching rows the one with the lowest child
        // index wins.
        return rows()[0]
    }

    /** Chooses a row of the screen that [from] starts for a result, and hands the result back. */
    private fun choose(from: Activity, text: String) {
        val intent = nextStarted(from)
        // Launched as a plain Activity: the caller only needs a row of its list, whatever screen
        // class the intent names.
        val list = launch<Activity>(intent)
        row(list, text).performClick()
        // Hands the chosen screen's result code and data back to from, as onActivityResult would
        // receive them. The intent must be the one that from started.
        shadowOf(from).receiveResult(intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    /**
     * Runs the two-step sell: Sure on the fragment opens its mTransPwdPopup, and the trade
     * password is then typed and confirmed there. Callers wait on a toast or on the server
     * afterwards.
     */
    private fun sell(f: Fragment, amount: String, pwd: String) {
        f.requireView().findViewById<EditText>(R.id.etAmount)!!.setText(amount)
        f.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        val p = popup(f, "mTransPwdPopup")
        p.findViewById<EditText>(R.id.etTransPwd)!!.setText(pwd)
        p.findViewById<View>(R.id.btnSure)!!.performClick()
    }

    @Test
    fun buyAndPayAddACardSellToItAndSeeTheHistory() {
        val user = account()
        user.realNameState = 2
        user.kycLevel = "KYC_LEVEL_2"
        user.transPassword = DESUtil.encryptThreeDESECB("135790", true)
        user.credit(Account.OTC, "USDT", BigDecimal("100"))
        val c2c = server.state().c2c
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the mine tab") { main.findViewById<View>(R.id.rlC2c)?.isShown == true }
        click(main, R.id.rlC2c)
        // its replies come once the screen is laid out, as over a network (the server looks up the session under this lock)
        val toTrans = nextStarted(main)
        val trans = synchronized(server.state().tokens) { launch<C2cTransActivity>(toTrans) }
        // Both fragments are taken now and kept; the sell fragment's views are later reached
        // through sellF after its tab is selected.
        val buy = trans.supportFragmentManager.fragments.first { it is C2CBuyFragment }
        val sellF = trans.supportFragmentManager.fragments.first { it is C2CSellFragment }
        see(trans, "the merchant's buy price") { shown(trans).contains("7.05") }

        // a lone "." is no amount: the sum shows "--" and Sure asks for an amount
        buy.requireView().findViewById<EditText>(R.id.etAmount)!!.apply { setText("2"); setText(".") }
        // need_cny formatted with "--" is what the sum shows when the amount does not parse.
        assertEquals(trans.getString(R.string.need_cny, "--"), buy.requireView().findViewById<TextView>(R.id.tvNeedAmount)!!.text.toString())
        buy.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        // contains rather than equals, so the toast may carry more than the string.
        see(trans, "the buy amount message") { toast()?.contains(trans.getString(R.string.please_input_buy_amount)) == true }

        // buy 20 USDT, see where to pay, say it is paid; the merchant credits it
        buy.requireView().findViewById<EditText>(R.id.etAmount)!!.setText("20")
        buy.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        val pay = launch<Activity>(nextStarted(trans))
        // The pay screen must show the merchant's card number and the sum: 20 USDT at 7.05 is 141.
        see(pay, "the merchant's card and the sum") { shown(pay).containsAll(listOf("6214830100012345", "141")) }
        click(pay, R.id.btnSure)
        popup(pay, "mSurePopup").findViewById<View>(R.id.tv_sure)!!.performClick()
        // Confirming the popup only marks the order PAID on the server; the credit comes from
        // complete, which the test calls in the merchant's place.
        waitFor("the payment confirmed") { c2c.orders(user).firstOrNull()?.payState == C2CState.PAID }
        // complete must return true for the paid order against the server's assets.
        assertEquals(true, c2c.complete(c2c.orders(user)[0], server.state().assets))
        // A second buy of 15 is placed and left unpaid, so the history later holds orders in
        // different states.
        buy.requireView().findViewById<EditText>(R.id.etAmount)!!.setText("15")
        buy.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        launch<Activity>(nextStarted(trans))

        // add a card at a bank of the server's list
        click(trans, R.id.llBankManager)
        val manager = launch<Activity>(nextStarted(trans))
        // Waits until the add-card button exists; on this screen it also has the id btnSure.
        see(manager, "the add-card entry") { manager.findViewById<View>(R.id.btnSure) != null }
        click(manager, R.id.btnSure)
        val add = launch<Activity>(nextStarted(manager))
        click(add, R.id.tvSelectedOpenBank)
        // choose launches the bank list that the form started, clicks the named bank's row and
        // returns it to add.
        choose(add, "China Construction Bank")
        listOf(R.id.etAccountName to "Li Lei", R.id.tvSelectedProvince to "Beijing", R.id.tvSelectedCity to "Beijing",
            R.id.etAccountBranchBankName to "Xidan branch", R.id.etAccountBankCardNo to "6217000010001234",
            R.id.etAccountBankCardNoConfirm to "6217000010001234").forEach { (id, v) -> type(add, id, v) }
        click(add, R.id.btnSure)
        // The server's card list is what counts here: one card means the add reached it.
        waitFor("the card added") { c2c.cards(user).size == 1 }
        assertEquals("China Construction Bank", c2c.cards(user)[0].bankName)

        // sell: without a card, above the balance, then 30 USDT to the card
        trans.findViewById<TabLayout>(R.id.mTabLayout)!!.getTabAt(1)!!.select()
        sellF.requireView().findViewById<EditText>(R.id.etAmount)!!.setText("30")
        sellF.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        // No card has been chosen yet, so this first sell stops at the card message.
        see(trans, "the card message") { toast()?.contains(trans.getString(R.string.please_input_bank)) == true }
        sellF.requireView().findViewById<View>(R.id.tvSelectedBank)!!.performClick()
        choose(trans, "6217000010001234")
        // The lone "." repeats the buy side's check on the sell side: able_get shows "--" and Sure
        // asks for an amount.
        sellF.requireView().findViewById<EditText>(R.id.etAmount)!!.setText(".")
        assertEquals(trans.getString(R.string.able_get, "--"), sellF.requireView().findViewById<TextView>(R.id.tvAbleAmount)!!.text.toString())
        sellF.requireView().findViewById<View>(R.id.btnSure)!!.performClick()
        see(trans, "the sell amount message") { toast()?.contains(trans.getString(R.string.please_input_sell_amount)) == true }
        // 500 is above the OTC balance, so the refusal's toast is awaited.
        sell(sellF, "500", "135790")
        see(trans, "the balance refusal") { toast()?.contains("insufficient balance") == true }
        sell(sellF, "30", "135790")
        // A sale freezes its amount rather than paying it out at once.
        waitFor("the sale frozen") { user.frozen(Account.OTC, "USDT").compareTo(BigDecimal("30")) == 0 }
        // The 100 credited at the start, plus the 20 bought and completed, makes 120; freezing 30
        // for the sale leaves 90.
        assertEquals(0, user.balance(Account.OTC, "USDT").compareTo(BigDecimal("90")))

        // the history with each order's state
        click(trans, R.id.tvRight)
        val history = launch<Activity>(nextStarted(trans))
        see(history, "the orders' states") { shown(history).containsAll(listOf("待打款", "待支付")) }
        // Position 2 is scrolled into view so that its row is laid out and its state counts as
        // shown.
        history.findViewById<RecyclerView>(R.id.mRecyclerView)!!.scrollToPosition(2)
        see(history, "the credited buy") { shown(history).contains("已充值") }

        // delete the card
        click(trans, R.id.llBankManager)
        val manager2 = launch<Activity>(nextStarted(trans))
        // The delete control sits on the card's own row. Its confirm popup's button has the id
        // tvSure here, while on the pay screen it was tv_sure.
        row(manager2, "6217000010001234").findViewById<View>(R.id.tvDelCard)!!.performClick()
        popup(manager2, "mSurePopup").findViewById<View>(R.id.tvSure)!!.performClick()
        waitFor("the card deleted") { c2c.cards(user).isEmpty() }
    }
}

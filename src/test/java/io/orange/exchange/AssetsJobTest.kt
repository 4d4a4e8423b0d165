/*
 * Plays one long user path through the asset screens. It first prepares the server: an account
 * with a trade password, KYC level 2 and real-name state 2, plus 500 USDT and 0.5 BTC deposited.
 * Then it logs in and, from the Mine tab, checks each screen's figures against the server's own
 * books. The same main activity stays alive underneath the whole time, so later steps click main
 * again after each sub-screen is checked.
 */
package io.orange.exchange

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.mine.ChargeCoinActivity
import io.orange.exchange.mvp.ui.mine.CoinRecordActivity
import io.orange.exchange.mvp.ui.mine.FollowBillActivity
import io.orange.exchange.mvp.ui.mine.TransAssetActivity
import io.orange.exchange.mvp.ui.mine.TransRecordActivity
import io.orange.exchange.mvp.ui.mine.WithdrawActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.DESUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/**
 * From the Mine tab, with USDT and BTC deposited: the deposit address with its QR image and copy, the deposit
 * records of both coins, a transfer trading -> contract with its record, both balances then shown, the trading
 * account's bills (its row's eye masks its amounts), and a BTC withdrawal stopped by the balance check and then by the face check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp") // the Mine tab's plain layout leaves its account rows no height on the default 470dp screen
class AssetsJobTest : AppTest() {

    @Test
    fun assetsFromTheMineTab() {
        // The trade password is stored in its encrypted form; the withdrawal later types the plain
        // 135790 to match it.
        val user = account().apply { transPassword = DESUtil.encryptThreeDESECB("135790", true); kycLevel = "KYC_LEVEL_2"; realNameState = 2 }
        server.state().assets.deposit(user, "USDT", "USDT-TRC20", BigDecimal("500"))
        server.state().assets.deposit(user, "BTC", "BTC", BigDecimal("0.5"))
        val main = logIn()
        click(main, R.id.rbMine)
        // Compares by numeric value, so "500", "500.0" and "500.0000" all pass.
        see(main, "the Mine tab to show the 500 USDT deposited") { shown(main).any { it.toDoubleOrNull() == 500.0 } }

        click(main, R.id.assets_chargecoin)
        val charge = launch<ChargeCoinActivity>(nextStarted(main))
        val address = charge.findViewById<TextView>(R.id.tvChargeAddress)!!
        // The address arrives from the server after launch, so the test waits for non-empty text
        // before comparing it with the account's TRC20 address.
        waitFor("the TRC20 deposit address") { address.text.isNotEmpty() }
        assertEquals(user.depositAddresses["USDT-TRC20"], address.text.toString())
        assertNotNull(charge.findViewById<ImageView>(R.id.ivchargeqrcode)!!.drawable)
        click(charge, R.id.tvCopy)
        // Copy must put exactly the shown address on the system clipboard; primaryClip!! fails if
        // nothing was copied.
        val clip = (charge.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(address.text.toString(), clip.getItemAt(0).text.toString())
        // The records link carries the selected chain in its series extra; the intent is only
        // inspected, never launched.
        click(charge, R.id.tvRight1111)
        assertEquals("the TRC20 tab's deposit records", "TRC20", nextStarted(charge).getStringExtra("series"))

        // The test goes back to main, which is still alive under the screens launched from it.
        click(main, R.id.tv_chargerecord)
        val deposits = launch<CoinRecordActivity>(nextStarted(main))
        see(deposits, "both coins' deposits") { shown(deposits).containsAll(listOf("500", "0.5")) }

        click(main, R.id.tvTrans)
        val trans = launch<TransAssetActivity>(nextStarted(main))
        // startsWith lets the balance carry extra decimals or a unit after 500.
        waitFor("the trading account's balance on the transfer screen") { trans.findViewById<TextView>(R.id.tvAmount)!!.text.startsWith("500") }
        type(trans, R.id.etTransAmount, "120")
        click(trans, R.id.btnSure)
        // Checked on the server's books rather than on screen: moving 120 out of 500 leaves 380 in
        // WALLET.
        waitFor("120 USDT to land in CONTRACT") { user.balance(Account.CONTRACT, "USDT").compareTo(BigDecimal("120")) == 0 }
        assertEquals(0, user.balance(Account.WALLET, "USDT").compareTo(BigDecimal("380")))
        click(trans, R.id.tvRighttrans)
        val transfers = launch<TransRecordActivity>(nextStarted(trans))
        see(transfers, "the transfer's record") { "120 USDT" in shown(transfers) }

        // The Mine tab reloads when it is shown again (or resumed); the transfer screen's TransAssetSuccess has no receiver
        click(main, R.id.rbHome)
        click(main, R.id.rbMine)
        // Texts that are not numbers map to null and are ignored, so only a numeric 380 matches.
        see(main, "the trading account's 380 USDT") { 380.0 in shown(main).map { it.toDoubleOrNull() } }
        val rows = main.findViewById<RecyclerView>(R.id.rvAsset)!!
        // Row 0 of rvAsset is the trading account; its eye replaces each amount with the
        // pwd_hide_symbol string.
        rows.getChildAt(0).findViewById<View>(R.id.ivHideOrShow)!!.performClick()
        waitFor("the row's eye to mask its amounts") { main.getString(R.string.pwd_hide_symbol) in texts(rows.getChildAt(0)) }
        // tvFollowOrder on the same row opens that account's bills.
        rows.getChildAt(0).findViewById<TextView>(R.id.tvFollowOrder)!!.performClick()
        val bills = launch<FollowBillActivity>(nextStarted(main))
        see(bills, "the deposit and the transfer in the trading account's bills") {
            shown(bills).containsAll(listOf(bills.getString(R.string.charge_coin1), bills.getString(R.string.trans_to_contract_account)))
        }
        // Row 1 is the contract account; scrolling lays it out so its 120 USDT counts as shown.
        rows.scrollToPosition(1)
        see(main, "the contract account's 120 USDT") { 120.0 in shown(main).map { it.toDoubleOrNull() } }

        click(main, R.id.tvWithDrawCoin)
        val withdraw = launch<WithdrawActivity>(nextStarted(main))
        waitFor("the coins to withdraw") { withdraw.findViewById<TextView>(R.id.tvCoin)!!.text.startsWith("USDT") }
        // The coin picker opens with USDT selected; in its dialog list, item index 3 is the coin
        // whose BTC balance the next check expects.
        click(withdraw, R.id.tvCoin)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(getChildAt(3), 3, 3) }
        // The 0.5 BTC balance is shown with four decimals, as 0.5000, through the
        // withdraw_available format.
        see(withdraw, "the available BTC") { withdraw.getString(R.string.withdraw_available, "0.5000", "BTC") in shown(withdraw) }
        type(withdraw, R.id.etAddress, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT")
        type(withdraw, R.id.etAmount, "1")
        type(withdraw, R.id.etTradePwd, "135790")
        click(withdraw, R.id.btnWithdraw)
        // An amount of 1 is above the 0.5 available. Since nothing is awaited here, the refusal
        // toast must come from the click itself.
        assertEquals(withdraw.getString(R.string.not_enough_money), toast())
        type(withdraw, R.id.etAmount, "0.2")
        click(withdraw, R.id.btnWithdraw)
        // An amount of 0.2 passes the balance check and reaches the face check, whose failure
        // toast ends the attempt.
        see(withdraw, "the face check's failure") { toast() == "刷脸失败!Face verification is unavailable on this host" }
        // Neither attempt moved money: BTC stays at 0.5, and the server holds just two records, as
        // many as the deposits made at the start.
        assertEquals(0, user.balance(Account.WALLET, "BTC").compareTo(BigDecimal("0.5")))
        assertEquals(2, server.state().assets.records(user).size)
    }
}

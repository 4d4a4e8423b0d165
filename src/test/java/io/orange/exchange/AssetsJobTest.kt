package io.orange.exchange

import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.ChargeCoinActivity
import io.orange.exchange.mvp.ui.mine.TransAssetActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.DESUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 16: the Mine tab's assets; the deposit address with its QR image and copy; a transfer trading -> contract. */
@RunWith(RobolectricTestRunner::class)
class AssetsJobTest : AppTest() {

    @Test
    fun depositAddressAndTransferFromTheMineTab() {
        val user = account().apply { transPassword = DESUtil.encryptThreeDESECB("135790", true); kycLevel = "KYC_LEVEL_2"; realNameState = 2 }
        server.state().assets.deposit(user, "USDT", "USDT-TRC20", BigDecimal("500"))
        val main = logIn()
        click(main, R.id.rbMine)
        waitFor("the Mine tab to show the 500 USDT deposited") { shown(main).any { it.toDoubleOrNull() == 500.0 } }

        click(main, R.id.assets_chargecoin)
        val charge = launch<ChargeCoinActivity>(nextStarted(main))
        val address = charge.findViewById<TextView>(R.id.tvChargeAddress)!!
        waitFor("the TRC20 deposit address") { address.text.isNotEmpty() }
        assertEquals(user.depositAddresses["USDT-TRC20"], address.text.toString())
        assertNotNull(charge.findViewById<ImageView>(R.id.ivchargeqrcode)!!.drawable)
        click(charge, R.id.tvCopy)
        val clip = (charge.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(address.text.toString(), clip.getItemAt(0).text.toString())

        click(main, R.id.tvTrans)
        val trans = launch<TransAssetActivity>(nextStarted(main))
        waitFor("the trading account's balance on the transfer screen") { trans.findViewById<TextView>(R.id.tvAmount)!!.text.startsWith("500") }
        type(trans, R.id.etTransAmount, "120")
        click(trans, R.id.btnSure)
        waitFor("120 USDT to land in CONTRACT") { user.balance(Account.CONTRACT, "USDT").compareTo(BigDecimal("120")) == 0 }
        assertEquals(0, user.balance(Account.WALLET, "USDT").compareTo(BigDecimal("380")))
    }
}

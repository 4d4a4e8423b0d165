/*
 * Credits the user's wallet and contract USDT, then opens the power screen from Mine. It checks
 * the total, one record per account and the record time, read in GMT+8.
 */
package io.orange.exchange

import android.app.Activity
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.CalPowerActivity
import io.orange.exchange.server.Account
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PowerJobTest : AppTest() {

    @Test
    fun powerFromTheUsersHoldingsAndTheRulesPage() {
        val me = account()
        me.credit(Account.WALLET, "USDT", BigDecimal("100"))
        me.credit(Account.CONTRACT, "USDT", BigDecimal("55"))
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the mine tab") { main.findViewById<android.view.View>(R.id.rlMycal)?.isShown == true }
        Thread.sleep(600)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))   // a machine in another zone than the app's, no date formatted yet
        click(main, R.id.rlMycal)
        val power = launch<CalPowerActivity>(nextStarted(main))
        // 100 and 55 USDT must give records of +10.00 and +5.50 and a total of 15.50, a tenth of
        // each balance.
        see(power, "the total power") { "15.50" in shown(power) }
        see(power, "a record per account") { "+10.00" in shown(power) && "+5.50" in shown(power) }
        val date = power.findViewById<TextView>(R.id.tvPowerDate)!!.text.toString()
        val inAppZone = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("GMT+8") }
        // Read as GMT+8, the record time must lie within a minute of now, although the default
        // zone is UTC.
        assertTrue("record time $date", abs(inAppZone.parse(date)!!.time - System.currentTimeMillis()) < 60_000)
        click(power, R.id.ivQuestion)
        // The question icon must start another screen.
        launch<Activity>(nextStarted(power))
    }
}

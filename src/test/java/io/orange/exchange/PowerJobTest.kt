package io.orange.exchange

import android.app.Activity
import io.orange.exchange.mvp.ui.mine.CalPowerActivity
import io.orange.exchange.server.Account
import java.math.BigDecimal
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
        click(main, R.id.rlMycal)
        val power = launch<CalPowerActivity>(nextStarted(main))
        see(power, "the total power") { "15.50" in shown(power) }
        see(power, "a record per account") { "+10.00" in shown(power) && "+5.50" in shown(power) }
        click(power, R.id.ivQuestion)
        launch<Activity>(nextStarted(power))
    }
}

package io.orange.exchange

import io.orange.exchange.mvp.ui.main.ContractFragment
import io.orange.exchange.server.Account
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 9: the Contract tab shows the contract balance and the leverage the coin offers (ordering not yet asserted). */
@RunWith(RobolectricTestRunner::class)
class ContractJobTest : AppTest() {

    @Test
    fun theContractTabShowsTheBalanceAndTheLeverage() {
        val user = account()
        user.credit(Account.CONTRACT, "USDT", BigDecimal("1000"))
        val main = logIn()
        click(main, R.id.rbContract)
        var found: ContractFragment? = null
        waitFor("the contract tab") { found = main.supportFragmentManager.fragments.filterIsInstance<ContractFragment>().firstOrNull(); found?.view != null }
        val fragment = found!!
        waitFor("the usable balance") { shown(main).any { it.startsWith("Available: 1000") } }
        waitFor("the leverage list") { fragment.requireView().findViewById<android.widget.Spinner>(R.id.spLeverage)!!.selectedItem == "10X" }
    }
}

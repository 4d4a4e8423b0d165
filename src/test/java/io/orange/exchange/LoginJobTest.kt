package io.orange.exchange

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: log in with the right password, land on MainActivity, and the Mine tab shows the server's account. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest : AppTest() {

    @Test
    fun rightPasswordReachesMainAndTheMineTabShowsTheAccount() {
        val user = account()
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab to show ${user.nickName}") { user.nickName in shown(main) }
    }
}

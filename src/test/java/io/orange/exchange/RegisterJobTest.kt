/*
 * Registers a new phone account through the screens reached from the login page and checks what
 * the server stored. Every code the server issues is read from its state, the way a user would
 * read it. The inviter account is created first so that its userCode can be typed as the invite
 * code. The area code comes back through receiveResult, since Robolectric hands back no result by
 * itself. The empty verify-code message is checked before any code is requested.
 */
package io.orange.exchange

import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.mine.RegisterActivity
import io.orange.exchange.mvp.ui.mine.SelectedAreaCodeActivity
import io.orange.exchange.mvp.ui.mine.SetPwdActivity
import io.orange.exchange.utils.DESUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Register from LoginActivity: area code, image code, the code the server sends, invite code, password. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobTest : AccountTest() {

    @Test
    fun registerWithAreaCodeSentCodeAndInviteCodeThenBackToLogin() {
        val inviter = account("13900139000")
        start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(login, R.id.tvRegister)
        val register = launch<RegisterActivity>(next(login, RegisterActivity::class.java))

        click(register, R.id.tvAreaCode)
        val toArea = next(register, SelectedAreaCodeActivity::class.java)
        val area = launch<SelectedAreaCodeActivity>(toArea)
        val list = area.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Reads the children again on each call, because the list only fills after the server's
        // countries arrive.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
        waitFor("the server's countries") { rows().any { "+65" in texts(it) } }
        rows().first { "+65" in texts(it) }.performClick()
        shadowOf(register).receiveResult(toArea, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals("+65", register.findViewById<android.widget.TextView>(R.id.tvAreaCode)!!.text.toString())

        type(register, R.id.etPhoneOrEmail, "91234567")
        // Types the newest of the two issued image codes, since the screen's current image is the
        // last one fetched.
        waitFor("the image code") { server.state().imageCodes.size == 2 }
        type(register, R.id.etImageCode, server.state().imageCodes.values.last())
        click(register, R.id.btnNext)
        waitFor("the empty-code message") { toast() == register.getString(R.string.please_input_verify_code) }
        // The SMS code is read from the server state by number, so it is typed only once lastCode
        // for 91234567 is not null.
        click(register, R.id.tvSendCode)
        waitFor("the SMS code") { server.state().lastCode("91234567") != null }
        type(register, R.id.etVerifyCode, server.state().lastCode("91234567")!!)
        Thread.sleep(500) // the button takes one tap per 500 ms
        click(register, R.id.btnNext)

        val setPwd = launch<SetPwdActivity>(next(register, SetPwdActivity::class.java))
        type(setPwd, R.id.etInputPwd, "Secret123")
        type(setPwd, R.id.etSurePwd, "Secret123")
        type(setPwd, R.id.etInventCode, inviter.userCode)
        click(setPwd, R.id.btnSure)
        waitFor("the server to hold the new account") { server.state().findAccount("91234567") != null }
        val user = server.state().findAccount("91234567")
        // The server keeps the area code without its plus sign, the inviter's userCode, and the
        // password in DESUtil's form with flag false. The trade password in RedPacketJobTest uses
        // flag true instead.
        assertEquals(listOf("65", inviter.userCode, DESUtil.encryptThreeDESECB("Secret123", false)), listOf(user.areaCode, user.inviterCode, user.password))
        // The set-password screen must end by going on to LoginActivity.
        next(setPwd, LoginActivity::class.java)
    }
}

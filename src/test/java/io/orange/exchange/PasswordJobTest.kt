/*
 * Walks a forgotten-password reset and a logged-in password change against the test server. The
 * reset runs RegisterActivity's phone, image-code and SMS-code steps, then SetPwdActivity, first
 * with a mismatched confirmation. The change runs ModifyPwdActivity from the Mine tab. Each step
 * is confirmed by comparing the server's stored password with the same DESUtil encoding of the new
 * one.
 */
package io.orange.exchange

import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.mine.ModifyPwdActivity
import io.orange.exchange.mvp.ui.mine.RegisterActivity
import io.orange.exchange.mvp.ui.mine.SetPwdActivity
import io.orange.exchange.utils.DESUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Forgot password from LoginActivity (checkCode, then resetPwd), then change it in Mine (modifyPwd). */
@RunWith(RobolectricTestRunner::class)
class PasswordJobTest : AccountTest() {

    @Test
    fun resetTheForgottenPasswordThenChangeItWhileLoggedIn() {
        val user = account()
        start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(login, R.id.tvForgetPwd)
        // The forgot link starts RegisterActivity, which this test uses for the reset.
        val forgot = launch<RegisterActivity>(next(login, RegisterActivity::class.java))
        type(forgot, R.id.etPhoneOrEmail, user.mobile)
        // Waits until the server holds two image codes, then types the newest one.
        waitFor("the image code") { server.state().imageCodes.size == 2 }
        type(forgot, R.id.etImageCode, server.state().imageCodes.values.last())
        click(forgot, R.id.tvSendCode)
        waitFor("the SMS code") { server.state().lastCode(user.mobile) != null }
        waitFor("the app told of the code sent") { toast() == forgot.getString(R.string.msg_send_suc) }
        type(forgot, R.id.etVerifyCode, server.state().lastCode(user.mobile)!!)
        click(forgot, R.id.btnNext)

        val reset = launch<SetPwdActivity>(next(forgot, SetPwdActivity::class.java))
        type(reset, R.id.etInputPwd, "NewPass1")
        // The confirmation differs on purpose, so the mismatch must be refused first.
        type(reset, R.id.etSurePwd, "NewPass2")
        click(reset, R.id.btnSure)
        waitFor("the mismatch message") { toast() == reset.getString(R.string.please_input_pwd_same) }
        type(reset, R.id.etSurePwd, "NewPass1")
        Thread.sleep(500) // the button takes one tap per 500 ms
        click(reset, R.id.btnSure)
        waitFor("the server to reset the password") { user.password == DESUtil.encryptThreeDESECB("NewPass1", false) }
        // After the reset the app returns to LoginActivity.
        next(reset, LoginActivity::class.java)

        // Logging in with NewPass1 shows that the reset reached the login check.
        val main = logInAgain("NewPass1")
        click(main, R.id.rbMinenew)
        waitFor("Mine's login password row") { main.findViewById<android.view.View>(R.id.rlLoginPassword)?.isShown == true }
        click(main, R.id.rlLoginPassword)
        val modify = launch<ModifyPwdActivity>(next(main, ModifyPwdActivity::class.java))
        type(modify, R.id.etOldPwd, "NewPass1")
        type(modify, R.id.etNewPwd, "Third333")
        type(modify, R.id.etNewPwdConfirm, "Third333")
        click(modify, R.id.btnSure)
        waitFor("the server to change the password") { user.password == DESUtil.encryptThreeDESECB("Third333", false) }
    }
}

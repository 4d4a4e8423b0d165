/*
 * Runs the log-in and log-out journeys under Robolectric against the test server, whose state the
 * tests read and change through server.state(). AccountTest adds three things to AppTest: a fresh
 * MainActivity start, a lookup that drains started intents until one for the wanted screen
 * appears, and a full password login that ends in the MainActivity the login screen starts. Each
 * test first makes an account, then taps views by id. It then polls with waitFor until the server
 * state, the stored login or the shown text matches.
 */
package io.orange.exchange

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import io.orange.exchange.mvp.ui.main.MineActivity
import io.orange.exchange.mvp.ui.mine.LockLoginActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.utils.SharedPreferenceInstance
import io.orange.exchange.utils.UserManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** What the account tests (register, password, login) share. */
abstract class AccountTest : AppTest() {
    /** The app's start: MainActivity applies the service line that every request goes to. */
    protected fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The next start of a [type] screen (a screen left from an earlier test may start others: printed, skipped). */
    protected fun next(from: Activity, type: Class<out Activity>): Intent {
        // Started intents are taken in order. A start whose component names another class is
        // printed and dropped, so the caller receives only the wanted screen's intent.
        var i = nextStarted(from)
        while (i.component!!.className != type.name) i = nextStarted(from).also { println("skipped start of $i") }
        return i
    }

    /** Logs in through LoginActivity like AppTest.logIn, skipping starts of other screens. */
    protected fun logInAgain(password: String = "Passw0rd!"): MainActivity = logInAgainRun(password).get()

    /** [logInAgain], keeping the MainActivity's controller (to leave and come back to it). */
    protected fun logInAgainRun(password: String = "Passw0rd!"): ActivityController<MainActivity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etPhoneOrEmail1, "13800138000")
        type(login, R.id.etPwd, password)
        click(login, R.id.tvLogin)
        // The intent LoginActivity started after the tap becomes MainActivity's launch intent, so
        // the home screen runs from the login's own start.
        return Robolectric.buildActivity(MainActivity::class.java, next(login, MainActivity::class.java)).setup()
    }

}

/** Log in (password, code, lock screen) and out; the Mine tab shows the server's account. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest : AccountTest() {

    @Test
    fun fromMineTheRightPasswordReachesMainAndMineShowsTheAccount() {
        val user = account()
        val start = start()
        click(start, R.id.rbMinenew)
        waitFor("Mine's log-in link") { start.findViewById<View>(R.id.tvLoginorregist)?.isShown == true }
        click(start, R.id.tvLoginorregist)
        // This only consumes the LoginActivity start. logInAgain builds its own LoginActivity to
        // type into.
        next(start, LoginActivity::class.java)
        val main = logInAgain()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab to show ${user.nickName}") { user.nickName in shown(main) }
    }

    @Test
    fun wrongPasswordShowsTheServersMessageThenTheCodeLogsIn() {
        account()
        start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etPhoneOrEmail1, "13800138000")
        type(login, R.id.etPwd, "wrong")
        click(login, R.id.tvLogin)
        // The toast is compared with the server's exact text, so it must show the server's message
        // as sent.
        waitFor("the server's message") { toast() == "account or password is wrong" }

        click(login, R.id.tvCodeLogin)
        type(login, R.id.etPhoneOrEmail, "13800138000")
        waitFor("the image code") { server.state().imageCodes.isNotEmpty() }
        // The last image code the server issued is typed in.
        type(login, R.id.etImageCode, server.state().imageCodes.values.last())
        click(login, R.id.tvSendCode)
        waitFor("the SMS code") { server.state().lastCode("13800138000") != null }
        type(login, R.id.etVerifyCode, server.state().lastCode("13800138000")!!)
        click(login, R.id.btnNext)
        // The code login counts as done once LoginActivity starts MainActivity.
        next(login, MainActivity::class.java)
    }

    @Test
    fun logOutInSettingsDropsTheTokenThenTheGestureLockLogsBackIn() {
        account()
        start()
        val mainRun = logInAgainRun()
        val main = mainRun.get()
        // The view is found once and kept, so the same view is checked again after the logout.
        val logIn = main.findViewById<View>(R.id.tv_nologin)!!
        assertFalse("home offers Log in after login", logIn.isShown)
        val prefs = SharedPreferenceInstance.getInstance()
        // Waits until this login's password is stored in preferences before the gesture pattern is
        // saved next to it.
        waitFor("the login to be remembered") { prefs.getLoginPwd() == "Passw0rd!" }
        prefs.saveLockPwd("1235") // the gesture lock the user set: cells 1, 2, 3, 5
        waitFor("home's avatar") { main.findViewById<View>(R.id.iv_headimg)?.isShown == true }
        click(main, R.id.iv_headimg)
        val mine = launch<MineActivity>(next(main, MineActivity::class.java))
        click(mine, R.id.iv_mine_setting)
        click(launch<SettingActivity>(next(mine, SettingActivity::class.java)), R.id.btnLoginOut)
        // Both sides must agree: the server holds no token and UserManager reports logged out.
        waitFor("the token dropped on both sides") { server.state().tokens.isEmpty() && !UserManager.getInstance().isLogin() }
        mainRun.pause().resume() // back on the home tab
        assertTrue("home offers Log in after logout", logIn.isShown)

        // The Mine screen left open is reused, and its log-in link now leads to LockLoginActivity.
        click(mine, R.id.tvLoginorregist)
        val lock = launch<LockLoginActivity>(next(mine, LockLoginActivity::class.java))
        val pad = lock.findViewById<View>(R.id.lockView)!!
        // The pad has no size until it is laid out, and the cell positions below are computed from
        // that size.
        waitFor("the pattern pad") { pad.width > 0 && pad.height > 0 }
        // The cell side is a third of the pad's shorter edge, so a 300 × 240 pad gives a side of
        // 80.
        val side = minOf(pad.width, pad.height) / 3f
        // Cells count 1 to 9 row by row from the top left. (it - 1) % 3 - 1 is the column and (it
        // - 1) / 3 - 1 is the row, each -1, 0 or 1 from the centre. With a 300 × 300 pad and side
        // 100, cell 1 lands at (50, 50), cell 3 at (250, 50) and cell 5 at (150, 150).
        val at = listOf(1, 2, 3, 5).map { (pad.width / 2f + side * ((it - 1) % 3 - 1)) to (pad.height / 2f + side * ((it - 1) / 3 - 1)) }
        // The first point presses down, and the rest drag through the other cells in order.
        at.forEachIndexed { i, (x, y) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0)) }
        // Lifting at the last cell ends the pattern.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.last().first, at.last().second, 0))
        // The logout emptied the server's tokens, so exactly one token here means the lock screen
        // made one new login.
        waitFor("the lock screen to log in again") { UserManager.getInstance().isLogin() && server.state().tokens.size == 1 }
    }
}

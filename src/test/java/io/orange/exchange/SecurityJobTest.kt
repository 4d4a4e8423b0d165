/*
 * Walks a logged-in user through the Mine tab's security screens, one after another. The user
 * binds an e-mail, a Google authenticator and a trade password, changes the avatar and nickname,
 * and moves to a new phone number. The test then checks the security centre's labels and unbinds
 * the authenticator. open taps a row, launches the screen it starts and, when asked, types the
 * newest image code the server issued. code reads each SMS or mail code from the server's
 * sentCodes. Each change is checked on user, the server's account object, after its screen
 * finishes. The steps must keep this order, because the phone step types imageCode again.
 */
package io.orange.exchange

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.orange.exchange.mvp.ui.mine.SecurityCenterActivity
import io.orange.exchange.server.Totp
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** From the Mine tab bind an e-mail, Google authenticator, a trade password, the profile and a new phone; the security centre shows them. */
@RunWith(RobolectricTestRunner::class)
class SecurityJobTest : AppTest() {

    /**
     * Holds the image code typed by the last open that had an image field; the second stage of the
     * new-phone screen types it again.
     */
    private var imageCode = ""

    /** Taps [id] on [from] and opens the screen it starts; [imageField] gets the image code the screen fetched. */
    private fun open(from: Activity, id: Int, imageField: Int? = null): Activity {
        // Takes the size before the tap, so a newly fetched code can be told from older ones. The
        // last value is read while holding the map's own lock.
        val codes = server.state().imageCodes
        val before = codes.size
        click(from, id)
        val a = launch<Activity>(nextStarted(from))
        if (imageField != null) {
            waitFor("an image code") { codes.size > before }
            imageCode = synchronized(codes) { codes.values.last() }
            type(a, imageField, imageCode)
        }
        return a
    }

    /** Taps a send-code button and reads the code the server sent to [to], as the user reads the SMS or mail. */
    private fun code(a: Activity, id: Int, to: String): String {
        // Counts the sent codes before the tap, so a code sent earlier to the same address is not
        // mistaken for this one. lastCode then gives the newest code for to.
        val before = server.state().sentCodes.size
        click(a, id)
        waitFor("a code sent to $to") { server.state().sentCodes.size > before }
        return server.state().lastCode(to)!!
    }

    /**
     * A bind screen that succeeds must close itself; isFinishing turns true once finish() is
     * called.
     */
    private fun done(a: Activity) = waitFor("${a.javaClass.simpleName} to finish") { a.isFinishing }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun bindEmailGoogleTradePasswordProfileAndPhone() {
        val user = account()
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab to show the user") { user.nickName in shown(main) }

        val email = open(main, R.id.rl_mailbind, R.id.etImageCode)
        type(email, R.id.etPhoneOrEmail, "me@example.com")
        type(email, R.id.etEmailCode, code(email, R.id.tvSendEmailCode, "me@example.com"))
        type(email, R.id.etPhoneCode, code(email, R.id.tvSendCode, user.mobile))
        click(email, R.id.btnSure)
        done(email)
        assertEquals("me@example.com", user.email)

        val google = open(main, R.id.rlGooglebind, R.id.etImageCode)
        waitFor("the authenticator key") { text(google, R.id.tvSign).isNotEmpty() }
        type(google, R.id.etPhoneCode, code(google, R.id.tvSendCode, user.mobile))
        // The TOTP code is computed from the key the screen shows and the current clock, as an
        // authenticator app would compute it.
        type(google, R.id.etGoogleCode, Totp.code(text(google, R.id.tvSign), System.currentTimeMillis()))
        click(google, R.id.btnBind)
        done(google)
        assertNotNull(user.googleSecret)

        val trans = open(main, R.id.rlTransPwd, R.id.etImageCode)
        type(trans, R.id.etTransPwd, "246810")
        // The confirmation differs on purpose, so the sure button must first show
        // please_twice_trans_pwd_same; the matching value is typed afterwards.
        type(trans, R.id.etConfirmPwd, "246811")
        type(trans, R.id.etPhoneCode, code(trans, R.id.tvSendCode, user.mobile))
        // the eyes show both passwords, and a second tap masks them again
        click(trans, R.id.ivHideOrShowTransPwd)
        click(trans, R.id.ivHideOrShowConfirmPwd)
        // The pause puts each eye's second tap outside the 500 ms throttle; after two taps both
        // fields must be masked again.
        Thread.sleep(600)
        click(trans, R.id.ivHideOrShowTransPwd)
        click(trans, R.id.ivHideOrShowConfirmPwd)
        for (id in listOf(R.id.etTransPwd, R.id.etConfirmPwd))
            assertTrue("masked again", trans.findViewById<EditText>(id)!!.transformationMethod is PasswordTransformationMethod)
        click(trans, R.id.btnSure)
        assertEquals(trans.getString(R.string.please_twice_trans_pwd_same), toastWords())
        type(trans, R.id.etConfirmPwd, "246810")
        Thread.sleep(600) // the button takes one tap per half second
        click(trans, R.id.btnSure)
        done(trans)
        // The server stores the trade password in DESUtil's form with flag true, the same form
        // RedPacketJobTest sets directly.
        assertEquals(DESUtil.encryptThreeDESECB("246810", true), user.transPassword)

        // the avatar: a picture the user picks in the gallery (PictureSelector returns it compressed)
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.png")
        // Writes a 64 by 64 PNG to the cache for the picker result to point at. Storage permission
        // is granted before the profile screen opens.
        png.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val person = open(main, R.id.tvUserinfo)
        waitFor("the profile") { text(person, R.id.editNickName) == user.nickName }
        click(person, R.id.ivAvatar)
        val pick = nextStarted(person)
        // The picker's answer is built with PictureSelector.putIntentResult, with path and
        // compressPath both naming the PNG, and handed back as RESULT_OK.
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = png.path; compressPath = png.path })))
        type(person, R.id.editNickName, "Satoshi")
        click(person, R.id.btnSure)
        done(person)
        assertEquals("Satoshi", user.nickName)
        assertTrue(user.icon.isNotEmpty())

        // a new phone: the old one's code first, then the new one's
        val phone = open(main, R.id.rl_bindphone, R.id.etImageCode)
        type(phone, R.id.etPhoneOrEmail, user.mobile)
        type(phone, R.id.etPhoneCode, code(phone, R.id.tvSendCode, user.mobile))
        click(phone, R.id.btnSure)
        // The same screen turns into its new-phone stage, known by the tvPhone label reading
        // new_phone.
        waitFor("the new-phone step") { text(phone, R.id.tvPhone) == phone.getString(R.string.new_phone) }
        type(phone, R.id.etImageCode, imageCode)
        type(phone, R.id.etPhoneOrEmail, "13900139000")
        type(phone, R.id.etPhoneCode, code(phone, R.id.tvSendCode, "13900139000"))
        Thread.sleep(600)
        click(phone, R.id.btnSure)
        done(phone)
        assertEquals("13900139000", user.mobile)
        // The new number must reach both the server's account and the user info kept on the
        // device.
        assertEquals("the stored user's mobile", "13900139000", UserManager.instance.getUserInfo()?.mobile)

        // back on the Mine tab the profile is read again; the security centre shows every item
        click(Robolectric.buildActivity(MainActivity::class.java).setup().get(), R.id.rbMinenew)
        waitFor("the refreshed profile") { UserManager.instance.getUserInfo()?.mobile == "13900139000" }
        val centre = Robolectric.buildActivity(SecurityCenterActivity::class.java).setup()
        val c = centre.get()
        // The phone shows masked: the first three and last four digits of 13900139000, with four
        // stars between them.
        assertEquals("139****9000", text(c, R.id.tvBindPhone))
        assertEquals(c.getString(R.string.had_bind), text(c, R.id.tvBindEmail))
        assertEquals(c.getString(R.string.had_bind), text(c, R.id.tvBindGoogle))
        assertEquals(c.getString(R.string.had_setting), text(c, R.id.tvBindTrans))

        // unbinding Google from the security centre
        val bound = open(c, R.id.llGoogle)
        val unbind = open(bound, R.id.rlunbind, R.id.etImageCodeForUnBind)
        type(unbind, R.id.etPhoneCodeForUnbind, code(unbind, R.id.tvSendCode, user.mobile))
        type(unbind, R.id.etGoogleCodeForUnbind, Totp.code(user.googleSecret, System.currentTimeMillis()))
        click(unbind, R.id.btnUnbind)
        done(unbind)
        assertNull(user.googleSecret)
        // Pausing and resuming makes the centre read the bindings again, so the Google row must
        // now read had_not_bind.
        centre.pause().resume()
        assertEquals(c.getString(R.string.had_not_bind), text(c, R.id.tvBindGoogle))
    }
}

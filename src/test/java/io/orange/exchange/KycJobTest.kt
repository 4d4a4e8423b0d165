package io.orange.exchange

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.orange.exchange.mvp.ui.mine.CertifySelectionActivity
import io.orange.exchange.server.Account
import io.orange.exchange.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Identity verification from the Mine tab: photos for review, refused, then passed (KYC.1 on the Mine tab); the face check fails as the host has none. */
@RunWith(RobolectricTestRunner::class)
class KycJobTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(from: Activity, id: Int): Activity {
        click(from, id)
        return launch(nextStarted(from))
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /** The Mine tab as the user comes back to it (it reads the profile again). */
    private fun mineTab(settled: () -> Boolean): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab to read the profile") { settled() }
        return main
    }

    /** Picks [file] for the upload slot [id] in the gallery PictureSelector opens. */
    private fun pick(a: Activity, id: Int, file: File) {
        Thread.sleep(900) // PictureSelector opens once per 800 ms
        click(a, id)
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.path; compressPath = file.path })))
    }

    /** Picks the front, back and hand photos on the upload step of [cert]. */
    private fun photos(cert: Activity) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for ((slot, name) in listOf(R.id.llFront to "front", R.id.llReverse to "back", R.id.llHand to "hand")) {
            val png = File(app.cacheDir, "$name.png")
            png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, it) }
            pick(cert, slot, png)
        }
    }

    /** Logs [user] in and opens the basic check from the Mine tab, at the first country of the server's list. */
    private fun basicCheck(user: Account): Activity {
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab to show the user") { user.nickName in shown(main) }
        val cert = open(open(main, R.id.rlCertification), R.id.tvCertifyFirst)
        waitFor("the first country of the server's list") { text(cert, R.id.tvCountry) == "China" }
        return cert
    }

    @Test
    fun theSecondFormSendsTheNameAndNumberItChecked() {
        val user = account()
        val cert = basicCheck(user)
        click(cert, R.id.tvIDTypeKyc11)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvAllStorage)!!.performClick()
        type(cert, R.id.etRealNameKyc1, "Tai Man")
        type(cert, R.id.etSurnameKyc1, "Chan")
        type(cert, R.id.tvIDNumKyc1, "H1234567")
        click(cert, R.id.btnNextKyc1)
        photos(cert)
        click(cert, R.id.btnSubmit)
        launch<Activity>(nextStarted(cert))
        assertEquals(listOf("Tai Man", "Chan", "H1234567"), listOf(user.realName, user.surName, user.idCardNo))
    }

    @Test
    fun photosWaitThenRefusedThenPassedAndTheFaceCheckFails() {
        val user = account()
        val cert = basicCheck(user)

        // Hong Kong from the country list: the basic check there needs ID photos
        click(cert, R.id.tvCountry)
        val toArea = nextStarted(cert)
        val area = launch<Activity>(toArea)
        val rows = area.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        waitFor("the country list") { "Hong Kong" in shown(area) }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Hong Kong" in texts(it) }.performClick()
        shadowOf(cert).receiveResult(toArea, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals("Hong Kong", text(cert, R.id.tvCountry))
        click(cert, R.id.tvIDTypeKyc11)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvAllStorage)!!.performClick()
        type(cert, R.id.etIdNum, "H1234567")
        click(cert, R.id.btnNext)
        assertEquals(cert.getString(R.string.enter_youname), toastWords())
        type(cert, R.id.etRealNameKyc11, "Tai Man")
        type(cert, R.id.etSurnameKyc11, "Chan")
        Thread.sleep(600) // the button takes one tap per half second
        click(cert, R.id.btnNext)
        photos(cert)
        click(cert, R.id.btnSubmit)
        val waiting = launch<Activity>(nextStarted(cert))
        assertEquals(waiting.getString(R.string.about_3to5days), text(waiting, R.id.tv_reason))
        assertEquals(1, user.realNameState)
        assertEquals("H1234567", user.idCardNo)

        // refused: the identity screen says so and its details show the server's reason
        server.state().review(user, false, "The ID photos are unreadable")
        val identity = open(mineTab { UserManager.instance.getUserInfo()?.realNameState == 3 }, R.id.rlCertification)
        assertEquals(identity.getString(R.string.not_pass_detail), text(identity, R.id.tvCertifyFirstStatus))
        val result = open(identity, R.id.tvCertifyFirstStatus)
        waitFor("the reason") { text(result, R.id.tv_reason) == "The ID photos are unreadable" }

        // again, now in mainland China: name and ID number pass at once
        val again = open(result, R.id.btnSure)
        waitFor("the country list") { text(again, R.id.tvCountry) == "China" }
        type(again, R.id.etRealName, "Wang Wei")
        type(again, R.id.etIdNum, "110101199003070000")
        click(again, R.id.btnNext)
        val passed = launch<Activity>(nextStarted(again))
        assertEquals(passed.getString(R.string.passkycone), text(passed, R.id.tv1))
        assertEquals(2, user.realNameState)
        assertEquals("Wang Wei", user.realName)
        val mine = mineTab { UserManager.instance.getUserInfo()?.kycLevel == "KYC_LEVEL_2" }
        see(mine, "the level passed on the Mine tab") { text(mine, R.id.tvRealName) == "KYC.1" }
        // the video step is offered next and asks for its confirmation
        val higher = open(mine, R.id.rlCertification)
        see(higher, "the video step") { higher.findViewById<View>(R.id.tvCertifyThird)!!.isShown }
        click(higher, R.id.tvCertifyThird)
        popup("the video step's confirmation", R.id.btnCancel)

        // the face check (as the OTC screen asks for it): the host has none, so the app's failure shows
        val select = Robolectric.buildActivity(CertifySelectionActivity::class.java,
            Intent(app, CertifySelectionActivity::class.java).putExtra("type", 1)).setup().get()
        val failed = open(select, R.id.tvFace)
        assertEquals(failed.getString(R.string.review_fail), text(failed, R.id.tvStatus))
        assertEquals(select.getString(R.string.face_fail) + "Face verification is unavailable on this host", toastWords())
    }
}

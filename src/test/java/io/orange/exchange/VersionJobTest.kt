/*
 * Tests the update check twice. With the server's default version, the version row in settings
 * must show current_is_newest_version. After the server announces version 33, a new MainActivity
 * must show a closable upgrade popup with the version name and note. Upgrading only records a
 * start of UpdateServiceEx, so the test builds and runs that service itself. The popup's progress
 * bar must then reach 100 and the file must land in the app's downloads folder.
 */
package io.orange.exchange

import android.Manifest
import android.os.Environment
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.TextView
import com.dinuscxj.progressbar.CircleProgressBar
import io.orange.exchange.customview.UpdateServiceEx
import io.orange.exchange.mvp.ui.mine.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The app's "latest version" message, then the server's newer version offered at start and downloaded. */
@RunWith(RobolectricTestRunner::class)
class VersionJobTest : AppTest() {

    /** The root view of the window (popup, dialog) holding a view with [id]. */
    private fun windowWith(id: Int): View? = WindowManagerGlobal.getInstance().let { g ->
        g.viewRootNames.map { g.getRootView(it) }.lastOrNull { it.isShown && it.findViewById<View>(id) != null }
    }

    /** The newest toast's text: UtilCode's ToastUtils puts it in a view of its own, never attached here. */

    @Test
    fun sameVersionSaysLatestNewerOneIsOfferedAndItsFileDownloadsWithProgress() {
        val start = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(start, R.id.rbMinenew)
        waitFor("the Mine tab") { start.findViewById<View>(R.id.iv_mine_setting) != null }
        click(start, R.id.iv_mine_setting)
        val setting = launch<SettingActivity>(nextStarted(start))
        click(setting, R.id.llVersion)
        waitFor("the latest-version message") { toast() == setting.getString(R.string.current_is_newest_version) }

        with(server.state()) {
            latestVersionCode = 33
            latestVersionName = "1.0.33"
            latestVersionNote = "Faster K-line charts"
        }
        // Granted before the new MainActivity runs its update check and the download writes its
        // file.
        shadowOf(setting.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var popup: View? = null
        waitFor("the upgrade popup") { popup = windowWith(R.id.btnUpgrade); popup != null }
        assertTrue(texts(popup!!).containsAll(listOf("1.0.33 " + main.getString(R.string.update_content), "Faster K-line charts")))
        assertTrue(popup!!.findViewById<View>(R.id.ivClose)!!.isShown) // not forced: it can be closed

        popup!!.findViewById<Button>(R.id.btnUpgrade)!!.performClick()
        val download = shadowOf(main).nextStartedService
        assertEquals(UpdateServiceEx::class.java.name, download.component!!.className)
        // Runs the service from the recorded intent, with flags 0 and start id 1.
        Robolectric.buildService(UpdateServiceEx::class.java, download).create().startCommand(0, 1)
        val progress = popup!!.findViewById<CircleProgressBar>(R.id.circleProgressBar)!!
        assertTrue(progress.isShown)
        waitFor("the download to end") { progress.progress == 100 }
        // The file name carries the version name 1.0.33, and the length must be 256 KiB, which is
        // 262144 bytes.
        val file = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "exchange-1.0.33.apk")
        assertEquals(256 * 1024L, file.length())
    }
}

/*
 * Tests the settings screen reached from the Mine tab: the theme switch, the three languages,
 * logging out, and a chosen service line that the next request must use. The JVM default locale is
 * saved in locale and restored after the test, so language choices cannot leak into other tests.
 * SettingActivity is built again from the same intent, toSetting, whenever a step needs a fresh
 * screen. The second server started for the service lines is stopped in finally on every path.
 */
package io.orange.exchange

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.orange.exchange.mvp.ui.mine.LanguageActivity
import io.orange.exchange.mvp.ui.mine.SelectedServiceLineActivity
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.mvp.ui.mine.ThemeModeActivity
import io.orange.exchange.server.ExchangeServer
import io.orange.exchange.utils.SharedPreferenceInstance
import io.orange.exchange.utils.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Settings from the Mine tab: day/night theme, language, log out, and the service line with its ping. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest : AppTest() {
    /**
     * Read when the test instance is created, before any language is chosen.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreTheJvmLocale() = Locale.setDefault(locale)

    /** The newest toast's text: UtilCode's ToastUtils puts it in a view of its own, never attached here. */

    @Test
    fun themeLanguageLogOutAndAServiceLineThatTheNextRequestGoesTo() {
        account()
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the Mine tab") { main.findViewById<View>(R.id.iv_mine_setting) != null }
        click(main, R.id.iv_mine_setting)
        val toSetting = nextStarted(main)
        val settingRun = Robolectric.buildActivity(SettingActivity::class.java, toSetting).setup()
        val setting = settingRun.get()
        val mode = setting.findViewById<TextView>(R.id.tvVersionCode)!!
        assertEquals(setting.getString(R.string.mine_day_mode), mode.text) // night is the stored default

        click(setting, R.id.llVersion1)
        val theme = launch<ThemeModeActivity>(nextStarted(setting))
        click(theme, R.id.llnight)
        assertTrue(theme.findViewById<View>(R.id.tv_night)!!.isShown)
        // After the night row is tapped, the stored isNightVersion flag reads false. Settings
        // shows night_mode only once pause and resume make it read the flag again.
        assertFalse(SharedPreferenceInstance.getInstance().isNightVersion)
        settingRun.pause().resume()
        assertEquals(setting.getString(R.string.night_mode), mode.text)

        // each choice restarts MainActivity; Settings and its language screen, opened again, show the choice in it
        val app = setting.application
        var settings = setting
        // Checks each choice in four places: the MainActivity restart, the sp_config.cfg keys
        // locale_language and locale_country, the app's configuration locale, and a reopened
        // Settings. The reopened Settings must show the language label and the marker on its
        // language screen. settings is replaced each time, so the next choice starts from the
        // reopened screen.
        fun choose(row: Int, locale: Locale, marker: Int, name: String) {
            Thread.sleep(600) // Settings' row takes one tap in 500 ms
            click(settings, R.id.llLanguage)
            val language = launch<LanguageActivity>(nextStarted(settings))
            click(language, row)
            assertEquals(MainActivity::class.java.name, nextStarted(language).component!!.className)
            val stored = app.getSharedPreferences("sp_config.cfg", 0)
            assertEquals(locale.language, stored.getString("locale_language", ""))
            assertEquals(locale.country, stored.getString("locale_country", ""))
            assertEquals(locale, app.resources.configuration.locales[0])
            settings = launch(toSetting)
            assertEquals(name, settings.findViewById<TextView>(R.id.tvVersionCode1)!!.text)
            click(settings, R.id.llLanguage)
            assertTrue(launch<LanguageActivity>(nextStarted(settings)).findViewById<View>(marker)!!.isShown)
        }
        choose(R.id.rl_cn, Locale.SIMPLIFIED_CHINESE, R.id.iv_cn, "简体中文")
        choose(R.id.rl_tw, Locale.TRADITIONAL_CHINESE, R.id.iv_tw, "繁體中文")
        choose(R.id.rl_eng, Locale.ENGLISH, R.id.iv_eng, "English")

        // Log out goes through the first Settings instance. Afterwards the server must hold no
        // token and UserManager must report no login.
        click(setting, R.id.btnLoginOut)
        waitFor("log out") { setting.isFinishing }
        assertTrue(server.state().tokens.isEmpty())
        assertFalse(UserManager.getInstance().isLogin)

        // Service lines: this server, a second stand-in server, and a port nothing answers.
        val second = ExchangeServer.start()
        var secondUp = true
        try {
            // Adds a second local server and port 1, which nothing answers. The list must then
            // show three lines: two with a Delay text and one with time_out.
            server.state().serviceLines.addAll(listOf("localhost:" + second.httpPort(), "localhost:1"))
            val again = Robolectric.buildActivity(SettingActivity::class.java, toSetting).setup().get()
            click(again, R.id.llLanguage1)
            val toLines = nextStarted(again)
            val linesRun = Robolectric.buildActivity(SelectedServiceLineActivity::class.java, toLines).setup()
            val lines = linesRun.get()
            val list = lines.findViewById<RecyclerView>(R.id.mRecyclerView)!!
            val timeOut = lines.getString(R.string.time_out)
            waitFor("three lines, the closed port timed out") {
                list.adapter!!.itemCount == 3 && shown(lines).containsAll(listOf("Server S03", timeOut)) &&
                        shown(lines).count { it.startsWith(lines.getString(R.string.Delay)) } == 2
            }
            // Position 1 is the second server. Choosing it closes the list and stores an https
            // address and a wss address with /api, both on its port.
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertTrue(lines.isFinishing)
            with(SharedPreferenceInstance.getInstance()) {
                assertEquals("https://localhost:${second.httpPort()}/", getHttpServiceLine())
                assertEquals("wss://localhost:${second.httpPort()}/api", getSocketServiceLine())
            }
            // The list's result is handed back by hand, after which the settings row must name the
            // chosen line S02.
            shadowOf(again).receiveResult(toLines, shadowOf(lines).resultCode, shadowOf(lines).resultIntent)
            assertEquals("S02", again.findViewById<TextView>(R.id.tv_sevicename)!!.text)
            linesRun.destroy()

            // The next request goes to the chosen line: once that server is gone the failure names its port.
            second.stop()
            // Setting secondUp to false keeps the finally block from stopping the server a second
            // time.
            secondUp = false
            Thread.sleep(600)
            click(again, R.id.llVersion)
            waitFor("the failure naming the chosen line") { toast()?.contains(":${second.httpPort()}") == true }
        } finally {
            if (secondUp) second.stop()
        }
    }
}

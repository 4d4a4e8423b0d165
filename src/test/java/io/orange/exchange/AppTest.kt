/*
 * Gives the job tests their shared setup and screen helpers. Before each test it starts a fresh
 * ExchangeServer and writes its URLs into the app's stored service lines. After each test it stops
 * the server and wipes the app's stores. Tests seed the server with account, drive screens by
 * typing and clicking by id, and launch each activity from the intent that nextStarted took.
 * Between steps they poll with waitFor or see until replies from other threads have been applied
 * on the main looper. logIn chains these steps into the path a user takes.
 */
package io.orange.exchange

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.server.Account
import io.orange.exchange.server.ExchangeServer
import com.blankj.utilcode.util.SPUtils
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the tests share: the stand-in server the app is pointed at, the app's main looper, a logged-in user. */
abstract class AppTest {
    protected lateinit var server: ExchangeServer

    @Before
    fun pointTheAppAtTheStandInServer() {
        server = ExchangeServer.start()
        // All four hosts point at the one server: the help-center and static hosts reuse its HTTP
        // URL.
        with(SharedPreferenceInstance.getInstance()) {
            saveHttpServiceLine(server.httpUrl())
            saveSocketServiceLine(server.wsUrl())
            saveHelpCenterHost(server.httpUrl())
            saveStaticHost(server.httpUrl())
        }
    }

    @After
    fun stopTheServerAndUninstall() {
        server.stop()
        // the next test starts as a fresh install: the app's stores keep static handles that outlive an application
        SPUtils.getInstance().clear(true)
        // Nulls the private static prefs field by reflection; passing null as the receiver works
        // only because the field is static.
        SharedPrefUtils::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] holds (network replies arrive on other threads), or fails saying [what]. */
    protected fun waitFor(what: String, done: () -> Boolean) {
        // Waits at most 150 rounds, each an idle plus a 100 ms sleep, which is about 15 seconds.
        // done is checked right after each idle, so a condition that is already true returns
        // without sleeping.
        repeat(150) {
            // Runs the queued main-thread tasks, where replies posted from other threads reach the
            // views.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("waited in vain for: $what")
    }

    /** [waitFor] that, failing, says what [a] showed and the newest toast. */
    protected fun see(a: Activity, what: String, done: () -> Boolean) =
        try { waitFor(what, done) } catch (e: AssertionError) { throw AssertionError("$what ${shown(a)} toast=${toast()}") }

    /** The next activity [from] started. */
    protected fun nextStarted(from: Activity): Intent {
        // The condition stores the intent as a side effect so that the one it saw is the one
        // returned. nextStartedActivity removes the intent from the shadow's queue, so polling
        // again would lose it.
        var next: Intent? = null
        waitFor("${from.javaClass.simpleName} to start an activity") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** Starts the activity an intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The texts a user sees in a view tree. */
    protected fun texts(view: View): Set<String> = when {
        // A hidden view drops itself and everything under it, so only what a user could see
        // counts. Text is trimmed so padding doesn't spoil exact matches. Example: a TextView
        // reading " 500 " inside a hidden layout adds nothing.
        !view.isShown -> emptySet()
        view is TextView -> setOf(view.text.toString().trim())
        // The children's sets are merged, so duplicate texts collapse and order is lost.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }.toSet()
        else -> emptySet()
    }

    /**
     * Starts at the decor view, so the whole window's tree is searched, not only the content view.
     */
    protected fun shown(activity: Activity) = texts(activity.window.decorView)

    /** The text of the newest toast (UtilCode's ToastUtils shows it in a view of its own, never attached). */
    protected fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast().takeUnless { it.isNullOrEmpty() } ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** The newest window on screen (a popup or dialog) that holds the view with this id. */
    @Suppress("UNCHECKED_CAST")
    protected fun popup(what: String, marker: Int): View {
        // Reads WindowManagerGlobal's private mViews list by reflection. It holds the root of
        // every window added, dialogs and popups included, which activity.findViewById cannot
        // reach.
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        var found: View? = null
        // lastOrNull picks the most recently added visible window that holds marker, so a new
        // popup wins over an older one built from the same layout.
        waitFor(what) { found = views.lastOrNull { it.isShown && it.findViewById<View>(marker) != null }; found != null }
        return found!!
    }

    /**
     * The !! throws when the id is not in this activity's tree, failing the test at the step that
     * used it.
     */
    protected fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /**
     * performClick runs the listener at once on this thread; anything the listener posts waits for
     * the next idle.
     */
    protected fun click(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** An account the server holds, registered with this phone and password. */
    protected fun account(phone: String = "13800138000", password: String = "Passw0rd!"): Account =
        server.state().addAccount(phone, "86", DESUtil.encryptThreeDESECB(password, false))

    /** Logs [phone] in as a user does: the app's main screen, a protected tab, LoginActivity; returns the MainActivity it lands on. */
    protected fun logIn(phone: String = "13800138000", password: String = "Passw0rd!"): MainActivity {
        // Built logged out: the contract tab's click sends the user to LoginActivity, and that is
        // the intent taken next.
        val start = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(start, R.id.rbContract)
        val login = launch<LoginActivity>(nextStarted(start))
        type(login, R.id.etPhoneOrEmail1, phone)
        type(login, R.id.etPwd, password)
        click(login, R.id.tvLogin)
        val toMain = nextStarted(login)
        // Login must end by starting MainActivity; any other destination fails here, before
        // launch.
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // Returns a new MainActivity; start stays behind, so later steps must use the returned
        // instance.
        return launch(toMain)
    }
}

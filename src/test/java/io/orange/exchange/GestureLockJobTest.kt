package io.orange.exchange

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.orange.exchange.customview.lock.LockPatternView
import io.orange.exchange.mvp.ui.mine.LockLoginActivity
import io.orange.exchange.mvp.ui.mine.SecurityCenterActivity
import io.orange.exchange.mvp.ui.mine.SetLockActivity
import io.orange.exchange.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The newest toast's words: UtilCode's ToastUtils shows them in a view of its own that is never attached here (shared by the gesture-lock, security and KYC tests). */
internal fun toastWords(): String = ShadowToast.getLatestToast()?.view?.let { words(it) } ?: ShadowToast.getTextOfLatestToast().orEmpty()

private fun words(v: View): String = when (v) {
    is TextView -> v.text.toString()
    is ViewGroup -> (0 until v.childCount).joinToString("") { words(v.getChildAt(it)) }
    else -> ""
}

/** Set a gesture lock (drawn twice), change it, unlock with it on the lock screen, turn it off. */
@RunWith(RobolectricTestRunner::class)
class GestureLockJobTest : AppTest() {

    /** Draws a pattern on the activity's pad as a finger would: down on the first cell, through the others, up. */
    private fun draw(a: Activity, vararg cells: Int) {
        val pad = a.findViewById<LockPatternView>(R.id.lockView)!!
        waitFor("the pattern pad to be laid out") { pad.width > 0 && pad.height > 0 }
        val side = minOf(pad.width, pad.height)
        val step = side / 3f
        fun at(action: Int, c: Int) = MotionEvent.obtain(0, 0, action,
            (pad.width - side) / 2f + step * ((c - 1) % 3) + step / 2, (pad.height - side) / 2f + step * ((c - 1) / 3) + step / 2, 0)
        pad.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, cells.first()))
        cells.drop(1).forEach { pad.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, it)) }
        pad.dispatchTouchEvent(at(MotionEvent.ACTION_UP, cells.last()))
    }

    private fun message(a: Activity) = a.findViewById<TextView>(R.id.tvMessage)!!.text.toString()

    /** Flips the gesture switch, draws [patterns] on the SetLockActivity it opens and hands its end back. */
    private fun flip(gesture: Activity, vararg patterns: IntArray): SetLockActivity {
        gesture.findViewById<android.view.View>(R.id.switchButton)!!.performClick()
        val toSet = nextStarted(gesture)
        val set = launch<SetLockActivity>(toSet)
        patterns.forEach { draw(set, *it) }
        waitFor("the lock screen to finish") { set.isFinishing }
        shadowOf(gesture).receiveResult(toSet, Activity.RESULT_CANCELED, null)
        return set
    }

    @Test
    fun setChangeUnlockAndTurnOff() {
        account()
        val main = logIn()
        click(main, R.id.rbMinenew)
        waitFor("the mine tab") { main.findViewById<View>(R.id.rlSecurity)?.isShown == true }
        click(main, R.id.rlSecurity)
        val centre = Robolectric.buildActivity(SecurityCenterActivity::class.java, nextStarted(main)).setup()
        centre.get().findViewById<android.view.View>(R.id.llGesture)!!.performClick()
        var gesture = launch<Activity>(nextStarted(centre.get()))
        val a = intArrayOf(1, 2, 3, 6)
        val b = intArrayOf(1, 4, 7, 8)

        // set: the second drawing differs, so the app says so and waits for the first one again
        gesture.findViewById<android.view.View>(R.id.switchButton)!!.performClick()
        val toSet = nextStarted(gesture)
        val set = launch<SetLockActivity>(toSet)
        draw(set, *a)
        assertEquals(set.getString(R.string.gesturesPassThirdPartTip7), message(set))
        draw(set, *b)
        assertEquals(set.getString(R.string.pwd_diff), message(set))
        draw(set, *a)
        waitFor("the lock to be set") { set.isFinishing }
        assertNotNull("the stored user is kept", UserManager.getInstance().getUserInfo())
        shadowOf(gesture).receiveResult(toSet, Activity.RESULT_CANCELED, null)
        waitFor("the user info fetched again") { UserManager.getInstance().getUserInfo() != null }
        gesture.finish()
        centre.pause().resume()
        waitFor("the security centre to show the lock on") { centre.get().getString(R.string.had_open) in shown(centre.get()) }

        // change, from the Gesture row again: turn it off with the old pattern, then set the new one
        Thread.sleep(600)
        centre.get().findViewById<android.view.View>(R.id.llGesture)!!.performClick()
        gesture = launch(nextStarted(centre.get()))
        flip(gesture, a)
        flip(gesture, b, b)

        // the lock screen refuses the old pattern and logs in with the new one
        val lock = launch<LockLoginActivity>(Intent(RuntimeEnvironment.getApplication(), LockLoginActivity::class.java))
        draw(lock, *a)
        assertEquals(lock.getString(R.string.Password_error), message(lock))
        draw(lock, *b)
        waitFor("the lock screen to log in") { lock.isFinishing }
        assertEquals(lock.getString(R.string.login_success), toastWords())

        // turn off: drawing the wrong pattern is refused, the right one turns it off
        val off = flip(gesture, a, b)
        assertEquals(off.getString(R.string.Abolish_success), message(off))
        centre.pause().resume()
        waitFor("the security centre to show the lock off") { centre.get().getString(R.string.had_not_open) in shown(centre.get()) }
    }
}

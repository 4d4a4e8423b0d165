/*
 * Turns a text view into a send-code button that locks for 60 seconds. All state hangs on timer:
 * null means idle and non-null means counting, and every way a countdown ends (running out, reset,
 * detach) sets it back to null. Taps only notify the listener; the lock, the disabled state and
 * the seconds display begin only when the caller invokes startCountDown.
 */
package io.orange.exchange.customview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.orange.exchange.R

/**
 * The "send code" button of the verification-code screens. A tap while idle asks the listener to
 * send the code ([CountDownListener.onSendClick], [CountDownListener.onStartCountDown]); the
 * caller then starts the countdown, during which the view shows the seconds left and ignores
 * taps. At the end it shows its idle text again and reports the finish.
 */
class CountDownTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface CountDownListener {
        /** The idle view was tapped: send the code. */
        fun onSendClick() {}

        /** The idle view was tapped: the countdown is wanted (the caller starts it). */
        fun onStartCountDown() {}

        /** The countdown ran out. */
        fun onCountDownFinish() {}

        /** The countdown ran out (told after [onCountDownFinish]). */
        fun onFinish() {}
    }

    private var countDownListener: CountDownListener? = null
    private var timer: CountDownTimer? = null
    /**
     * The label restored when a countdown ends. It is taken at init and again at each start, so a
     * label the caller changes while idle survives the countdown.
     */
    private var idleText: CharSequence = ""

    init {
        // With no text from the layout, the get_code string becomes the label.
        if (text.isNullOrEmpty()) {
            text = context.getString(R.string.get_code)
        }
        idleText = text
        setOnClickListener {
            // Taps during a countdown are dropped here; the view is also disabled then, so clicks
            // normally do not arrive at all.
            if (timer == null) {
                countDownListener?.onSendClick()
                countDownListener?.onStartCountDown()
            }
        }
    }

    fun setCountDownListener(listener: CountDownListener) {
        countDownListener = listener
    }

    /** Starts the 60 second countdown; does nothing while one runs. */
    fun startCountDown() {
        if (timer != null) return
        idleText = text
        isEnabled = false
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the label never shows 0 while time remains: 59100 ms left shows 60,
                // and 400 ms shows 1.
                text = context.getString(R.string.count_down_seconds, ((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                // Goes back to idle before the listeners run, so a listener may call
                // startCountDown again at once.
                showIdle()
                countDownListener?.onCountDownFinish()
                countDownListener?.onFinish()
            }
        }.start()
    }

    /** Stops a running countdown and shows the idle text again, so a new code can be asked for. */
    fun resetCountDown() {
        // cancel does not run the timer's onFinish, so a reset tells the listener nothing.
        timer?.cancel()
        showIdle()
    }

    fun cancelCountDown() {
        resetCountDown()
    }

    fun stopCountDown() {
        resetCountDown()
    }

    private fun showIdle() {
        timer = null
        isEnabled = true
        text = idleText
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_DOWN_MILLIS = 60_000L
    }
}

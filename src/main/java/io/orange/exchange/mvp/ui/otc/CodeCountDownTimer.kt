/*
 * Counts down while a popup is shown. Each tick writes the seconds part into countDownView. Once
 * the formatted remaining time is zero, the timer cancels itself, hides the keyboard of the
 * activity reached through outer, and calls b() on the popup in popupRef. The popup is read from
 * the Ref only at that moment, so it can be assigned after the timer is built.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import io.orange.exchange.utils.DateUtils
import kotlin.jvm.internal.Ref
import razerdp.widget.QuickPopup

/**
 * 倒计时，到零时关闭弹窗
 */
class CodeCountDownTimer(
    private val outer: BuySellPopupSubscriber,
    private val countDownView: TextView?,
    private val popupRef: Ref.ObjectRef<QuickPopup?>,
    private val durationMillis: Long,
    millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        val h = millisUntilFinished / 1000 / 3600
        val m = millisUntilFinished / 1000 / 60
        val s = millisUntilFinished / 1000 % 60
        val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)
        // split[1] needs the formatted text to contain a colon, else indexing throws.
        val split = minAndSecond.split(":")
        val countDownTime = split[0] + "分" + split[1] + "秒"
        // Only the seconds part is shown, so text formatted as 01:15 displays "(15s)".
        countDownView?.text = "(${split[1]}s)"
        // Closing happens here rather than in onFinish, which does nothing, so it needs a tick
        // whose remaining time formats as zero.
        if (countDownTime == "00分00秒") {
            this.cancel()
            KeyboardUtils.hideSoftInput(outer.kyc.activity)
            popupRef.element?.b()
        }
    }

    override fun onFinish() {
        // 倒计时完成
    }
}

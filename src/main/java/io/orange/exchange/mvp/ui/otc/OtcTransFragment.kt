package io.orange.exchange.mvp.ui.otc

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.utils.MoneyFormatter
import kotlin.jvm.internal.Ref
import razerdp.widget.QuickPopup

class OtcTransFragment : ExchangeBaseFragment() {

    /**
     * 请求下单
     */
    private fun requestOrder(order: OtcTransOrder,
                             type:Int,
                             payMethod: String,
                             payAccount: String,
                             payBank: String,
                             wbNo: String?,
                             unitName:String
    ) {

    }

    /**
     * Used where a click listener is required but no action should happen.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * 金额变化时换算数量
     */
    class MoneyTextWatcher(val amountInput: FocusEditText?,
                           val price: String) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().isEmpty()) {
                amountInput?.setText("")
            } else {
                val money = s.toString().toDouble()

                // Amount = money / price. For example, money 100 at price 6.5 gives 15.384615...,
                // which is shown with six decimals.
                val childrenData =
                    money / price.toDouble()
                // The six-decimal format is chosen when money.toString() contains a dot, and a
                // Double's string form always has one. For example, 100.0 / 7.0 goes through
                // formatSixDecimalsPlain.
                val result =
                    if (money.toString().contains(".")) MoneyFormatter.formatSixDecimalsPlain(childrenData) else childrenData.toString()

                // Setting the other field's text would fire its own watcher if that watcher were
                // attached. Returning when the text already matches stops the two fields from
                // rewriting each other in a loop.
                if (result == amountInput?.text.toString()) return

                amountInput?.setText(result)
                // Puts the cursor at the end after the programmatic setText so the user can keep
                // typing from there.
                amountInput?.setSelection(result.length)
            }
        }
    }

    /**
     * 数量变化时换算金额
     */
    class AmountTextWatcher(val moneyInput: FocusEditText?,
                            val price: String,
                            val unitName: TextView?): TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().isEmpty()) {
                moneyInput?.setText("")
                return
            }

            val number = s.toString().toDouble()

            // Money = amount × price. For example, amount 3 at price 6.5 gives 19.5.
            val childrenData =
                number * price.toDouble()
            val resultPrice = childrenData.toString()

            val result =
                if (resultPrice.contains(".")) {
                    // CNY amounts get four decimals. Every other unit gets six.
                    if (unitName?.text == "CNY") {
                        MoneyFormatter.formatFourDecimalsPlain(childrenData)
                    } else {
                        MoneyFormatter.formatSixDecimalsPlain(childrenData)
                    }
                } else {
                    childrenData.toString()
                }

            // Returning when the text already matches stops the amount and money fields from
            // updating each other back and forth.
            if (result == moneyInput?.text.toString()) return

            moneyInput?.setText(result)
            moneyInput?.setSelection(result.length)
        }

    }

    /**
     * Watchers are attached only while a field has focus. Because of that, only the field the user
     * is typing in drives the conversion, and programmatic setText on the other field does not
     * echo back.
     */
    private class MoneyFocusListener(
        private val amountInput: FocusEditText?,
        private val watcher: AmountTextWatcher
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                amountInput?.addTextChangedListener(watcher)
            } else {
                amountInput?.removeTextChangedListener(watcher)
            }
        }
    }

    private class AmountFocusListener(
        private val moneyInput: FocusEditText?,
        private val watcher: MoneyTextWatcher
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                moneyInput?.addTextChangedListener(watcher)
            } else {
                moneyInput?.removeTextChangedListener(watcher)
            }
        }
    }

    private class PasswordVisibilityToggleListener(
        private val visibleState: Ref.BooleanRef,
        private val toggleView: ImageView?,
        private val inputField: EditText?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // visibleState is a shared Ref, so the toggle state survives across clicks and can be
            // read by whoever created it.
            visibleState.element = !visibleState.element
            if (visibleState.element) {
                toggleView?.isSelected = true
                inputField?.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                toggleView?.isSelected = false
                inputField?.inputType = 0x12
            }
            // Changing inputType moves the cursor, so it is put back at the end of the text.
            inputField?.setSelection(inputField.text.length)
        }
    }

    private class PopupCloseListener(
        private val quickPopup: QuickPopup
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            quickPopup.b()
        }
    }

    private class PopupDismissOnClickListener(
        private val popup: QuickPopup
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            popup.b()
        }
    }

    private class PopupDismissListener(
        private val popup: QuickPopup
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            popup.b()
        }
    }

    inner class FaceLoginListener(
        private val showToast: Boolean,
        private val order: OtcTransOrder,
        private val type:Int,
        private val payMethod: String,
        private val payAccount: String,
        private val payBank: String,
        private val certifyType: String
    ) : WbCloudFaceVeirfyLoginListner {
        /**
         * Only the loading indicator is cleared on login failure. No order is requested.
         */
        override fun onLoginFailed(error: WbFaceError) {
            hideLoading()
        }

        override fun onLoginSuccess() {

            val resultListener = FaceVerifyResultListener()
            WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(requireActivity(),resultListener)
        }

        inner class FaceVerifyResultListener: WbCloudFaceVeirfyResultListener {
            override fun onFinish(result: WbFaceVerifyResult?) {
                // 通过回调弹窗提示
                result?.let {

                    /**
                     * 刷脸失败
                     */
                    if (!it.isSuccess) {
                        it.error?.let { err ->
                            if (!showToast) {
                                Toast.makeText(requireActivity(), "刷脸失败!" + err.desc,Toast.LENGTH_LONG).show()
                            }
                        }
                        // A failed verification stops here without placing the order. The
                        // certify-sign update below still runs.
                        return@let
                    }

                    // Toasts are shown only when showToast is false, so the flag actually
                    // suppresses them when it is true.
                    if (!showToast) {
                        Toast.makeText(requireActivity(),"刷脸成功",Toast.LENGTH_SHORT).show()
                    }

                    /**
                     * 刷脸成功
                     */
                    val wbNo = it.orderNo
                    // The order is placed only after a successful face verification, using the
                    // verification's orderNo as wbNo.
                    requestOrder(order,type, payMethod, payAccount, payBank, wbNo,curUnitName)
                }

                // A fresh sign is stored after every finished verification unless certifyType is
                // "idCard". It uses the current millisecond time as a suffix.
                if (certifyType != "idCard") {
                    mCertifySign = "WbFaceVerifyREF" + System.currentTimeMillis()
                }
            }
        }
    }
}

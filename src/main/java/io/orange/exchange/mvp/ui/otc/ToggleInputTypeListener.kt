/*
 * Click listener that flips a shared visibility flag and switches the number field between plain
 * digits and password-masked digits. The icon is marked selected while the digits are shown.
 */
package io.orange.exchange.mvp.ui.otc

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import kotlin.jvm.internal.Ref

internal class ToggleInputTypeListener(private val visibleRef: Ref.BooleanRef,
                                       private val imageView: ImageView?,
                                       private val editText: EditText?) : View.OnClickListener {

    override fun onClick(v: View?) {
        visibleRef.element = !visibleRef.element
        if (visibleRef.element) {
            imageView?.isSelected = true
            editText?.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else {
            imageView?.isSelected = false
            editText?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        }
        // Puts the cursor back at the end of the text after the input type changes.
        editText?.setSelection(editText.text.length)
    }
}

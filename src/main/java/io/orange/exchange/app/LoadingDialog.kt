/*
 * Builds its own content in onCreate, so it needs no layout file; callers only construct it, show
 * it and dismiss it.
 */
package io.orange.exchange.app

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar

/**
 * Modal loading indicator shown by the base screens while a request runs: a spinner on a
 * transparent window that the back key does not close.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        // Without the transparent background, the default dialog frame would show around the
        // spinner.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}

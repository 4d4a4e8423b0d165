/*
 * Writes text to the clipboard through the application context, so any caller can use it without
 * an activity; copy and copyText are other names for the same call.
 */
package io.orange.exchange.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Puts text on the system clipboard (the callers show their own "copied" toast).
 */
object ClipboardUtils {

    @JvmStatic
    fun copyToClipboard(text: CharSequence?) {
        val clipboard = Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Null becomes "", which still replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun copy(text: CharSequence?) = copyToClipboard(text)

    @JvmStatic
    fun copyText(text: CharSequence?) = copyToClipboard(text)
}

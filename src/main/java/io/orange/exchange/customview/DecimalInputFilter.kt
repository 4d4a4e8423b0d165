/*
 * Judges each edit by building the full text it would produce, so pastes and mid-string inserts
 * get the same check as typing.
 */
package io.orange.exchange.customview

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an amount field hold only a non-negative decimal number with at most the configured number
 * of digits after the point (2 until set); an edit that would break this is refused. Deleting is
 * always allowed.
 */
open class DecimalInputFilter : InputFilter {

    private var decimalDigits = 2

    /** Whether a leading minus sign is accepted. */
    protected open val signAllowed: Boolean = false

    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits.coerceAtLeast(0)
    }

    fun setPrecision(precision: Int) {
        setDecimalDigits(precision)
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Nothing is inserted (a deletion), and null keeps the edit as it is.
        if (start == end) return null
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        // Returning an empty string drops the inserted text and leaves the field unchanged.
        return if (isAllowed(result)) null else ""
    }

    private fun isAllowed(text: String): Boolean {
        var body = text
        if (signAllowed && body.startsWith("-")) body = body.substring(1)
        val point = body.indexOf('.')
        val whole = if (point < 0) body else body.substring(0, point)
        // An empty whole part passes, so ".5" and "." are accepted; letters, spaces or a second
        // minus fail.
        if (!whole.all { it in '0'..'9' }) return false
        if (point < 0) return true
        val fraction = body.substring(point + 1)
        // With 2 digits, "1.23" passes and "1.234" fails. A second point fails the digit check,
        // and with 0 digits any point is refused.
        return decimalDigits > 0 && fraction.length <= decimalDigits && fraction.all { it in '0'..'9' }
    }
}

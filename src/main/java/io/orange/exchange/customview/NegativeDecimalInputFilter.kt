/*
 * Only flips signAllowed; the digit limit and all other checks are inherited unchanged.
 */
package io.orange.exchange.customview

/**
 * [DecimalInputFilter] for a field that may also hold a negative number (a leading minus sign).
 */
class NegativeDecimalInputFilter : DecimalInputFilter() {
    override val signAllowed: Boolean = true
}

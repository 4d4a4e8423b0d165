/*
 * Formats a chart value to two decimals, dividing by the largest threshold it reaches and
 * appending that threshold's suffix.
 */
package io.orange.exchange.customview

import com.github.jalvitra.klinechart.base.IValueFormatter
import java.util.Locale

class ChineseUnitValueFormatter : IValueFormatter {
    private val unitThresholds = intArrayOf(10000, 100000000) // 万、亿
    private val unitSuffixes = arrayOf("万", "亿")

    override fun format(value: Float): String {
        var formattedValue = value
        var unitSuffix = ""
        // Scanning from the largest picks 亿 first: 123456789 gives 1.23亿, 56000 gives 5.60万, while
        // 999 and negatives stay unscaled.
        for (i in unitThresholds.indices.reversed()) {
            if (value >= unitThresholds[i]) {
                formattedValue = value / unitThresholds[i]
                unitSuffix = unitSuffixes[i]
                break
            }
        }
        return String.format(Locale.getDefault(), "%.2f", formattedValue) + unitSuffix
    }
}

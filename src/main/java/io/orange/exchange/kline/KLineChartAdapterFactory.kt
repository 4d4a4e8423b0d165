/*
 * A function object that returns a new KLineChartAdapter on each call.
 */
package io.orange.exchange.kline

import com.github.jalvitra.klinechart.KLineChartAdapter

object KLineChartAdapterFactory : () -> KLineChartAdapter {
    override fun invoke(): KLineChartAdapter = KLineChartAdapter()
}

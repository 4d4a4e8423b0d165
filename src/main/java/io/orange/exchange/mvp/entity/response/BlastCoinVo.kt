/*
 * Name, icon url and two totals, all strings that default to empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations of one coin.
 */
@Keep
class BlastCoinVo {
    val coinName: String = ""
    val iconUrl: String = ""
    val coinBlastTotalUsd: String = ""
    val coinAboutBlastTotalCount: String = ""
}

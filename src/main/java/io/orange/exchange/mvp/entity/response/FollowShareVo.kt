/*
 * Holds share-card figures as text. The counts always start as empty strings, while pnlRate,
 * winRate and link are nullable and start as null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A teacher's share card: figures, background picture and link.
 */
@Keep
class FollowShareVo {
    val followCount: String = ""
    val tradeCount: String = ""
    val pnlRate: String? = null
    val winRate: String? = null
    val bgPic: String = ""
    val link: String? = null
}

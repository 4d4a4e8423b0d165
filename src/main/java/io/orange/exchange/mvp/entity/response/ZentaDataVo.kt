/*
 * Wraps a list of Articles, which starts as an empty list.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Help-centre notices.
 */
@Keep
class ZentaDataVo {
    val articles: List<Articles> = emptyList()
}

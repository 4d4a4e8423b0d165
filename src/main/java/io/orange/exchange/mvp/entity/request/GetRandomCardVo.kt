/*
 * Holds a single period string, non-null and reassignable after construction.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class GetRandomCardVo(var period: String)

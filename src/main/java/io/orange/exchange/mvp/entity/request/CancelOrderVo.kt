/*
 * Holds one non-null orderId string, which callers may reassign later.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class CancelOrderVo(var orderId: String)

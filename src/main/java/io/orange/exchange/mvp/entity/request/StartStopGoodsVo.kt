/*
 * Pairs a goodsId with a status string; both are non-null and settable.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class StartStopGoodsVo(var goodsId: String, var status: String)

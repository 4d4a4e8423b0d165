/*
 * Page number, page size and trade type, all passed as strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class QryUserGoodsVo(
    var pageNum: String,
    var pageSize: String,
    var tradeType: String
)

/*
 * Paging as strings, plus an accountId and an integer type.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FollowRecordDto(
    var accountId: String,
    var pageNum: String,
    var pageSize: String,
    var type: Int
)
